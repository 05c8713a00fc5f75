/*
 * Robolectric tests that start MainActivity against a local AppHost serving a settings block plus
 * draw lines, then drive the draw detail screen and the history date menu through clicks and back
 * presses. Each test builds its host in start. start also stores a default-screen preference
 * before launch and waits until DrawState.drawDates is filled, so every assertion runs after the
 * first load. The detail test follows one settled draw from its overview row into the detail
 * tables and back out to the activity finishing. The history test checks the menu rows and icons,
 * then switches from live results to one date and back.
 */
package com.jalnotia.fourd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.IconRes;

/**
 * Jobs 5 and 6: draw detail and back navigation, and the history menu by date.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends HostedTest {
    /**
     * Feed lines the host serves after the settings block. The detail test expects values from its
     * T lines, such as 1111, 4444 and 6666, in the header, list and tail views. The single M line
     * belongs to another draw and must not appear on the T detail screen.
     */
    private static final String LATEST = "20261216 T 4 1 1 1111\n20261216 T 4 2 2 2222\n20261216 T 4 3 3 3333\n"
            + "20261216 T 4 S S1 4444\n20261216 T 4 S S3 5555\n20261216 T 4 C C1 6666\n"
            + "20261216 T 3 0 1 3000000\n20261216 T 5 0 1 12\n20261216 T 6 0 1 345\n20261216 T L 0 1 7\n"
            + "20261216 T G 0 1 8\n20261216 T J 1 1 12345678\n20261216 M 4 1 1 7777\n";

    private MainActivity start(String data) throws Exception {
        // A fresh host per test, so each one starts from its own data set.
        host = new AppHost(AppHost.SETTINGS + data);
        // Written with commit before launch, so the activity already reads "7" as its default
        // screen when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_defscreen", "7").commit();
        MainActivity activity = AppHost.launch(new Intent()).get();
        // Waits for the first fetch to fill drawDates, so the clicks below act on rows that hold
        // data.
        AppHost.await(() -> DrawState.drawDates != null);
        return activity;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void drawRowOpensItsDetailAndButtonOrBackReturns() throws Exception {
        MainActivity activity = start(LATEST);
        // Row 1 holds draw T here, as the "Draw T" title shows; clicking it opens the detail view,
        // which is currentView 2.
        activity.slotRows[1].performClick();
        assertEquals(2, activity.currentView);
        assertEquals(View.VISIBLE, activity.detailTable.getVisibility());
        assertEquals("Draw T", text(activity.titleText));
        assertEquals("WED", text(activity.headline));
        assertEquals("16 Dec 2026", text(activity.subHeadline));
        assertEquals("1111", text(activity.headerNumbers[0]));
        assertEquals("4444", text(activity.listNumbers[0]));
        assertEquals("5555", text(activity.listNumbers[1]));
        assertEquals("6666", text(activity.tailNumbers[0]));
        assertEquals("3000000", text(activity.ticketLabel));
        // The feed's "12" is padded to five places with dashes, the same rule
        // ViewRulesTest.digitFormats checks.
        assertEquals("- - - 1 2", text(activity.ticketCountValue));
        assertEquals("3  4  5  -  -  -", text(activity.hotCellA));
        // Only the prefix is fixed, since the rest of these two labels is not pinned by the feed.
        assertTrue(text(activity.detailText).startsWith("07 "));
        assertTrue(text(activity.sidebarLabel).startsWith("08 "));
        assertEquals("1  2   3  4   5  6   7  8", text(activity.trendCell1));
        assertEquals("1111+2222", text(activity.sumRowA));
        // A settled draw must show every one of these tables, not only the number tables checked
        // above.
        for (View table : new View[] { activity.dateTable, activity.addressTable, activity.signTable, activity.modeTable,
                activity.weekTable, activity.pairTable, activity.pairSummaryTable }) {
            assertEquals(View.VISIBLE, table.getVisibility());
        }
        // On the detail screen the slot button for the open draw returns to the overview.
        activity.slotButtons[1].performClick();
        assertEquals(0, activity.currentView);
        assertEquals(View.VISIBLE, activity.mainPanel.getVisibility());
        activity.slotButtons[0].performClick();
        // After slot button 0 is pressed, the pair table no longer shows.
        assertEquals(View.GONE, activity.pairTable.getVisibility());
        // The first back press leaves the activity open on the overview; only the second one
        // finishes it.
        activity.onBackPressed();
        assertEquals(0, activity.currentView);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyMenuShowsDatesAndATappedDateItsResults() throws Exception {
        // Adds a second date, 20261213, with a T and an S line, so the menu gets a header row plus
        // one row per date.
        MainActivity activity = start(LATEST + "20261213 T 4 1 1 1212\n20261213 S 4 1 1 1313\n");
        activity.titleText.performClick();
        assertEquals(View.VISIBLE, activity.settingsScroll.getVisibility());
        assertEquals(View.GONE, activity.rootLayout.getVisibility());
        assertEquals(3, activity.menuContainer.getChildCount());
        // Row 1 is 20261216, which has T and M lines, so it shows two icons.
        assertEquals(2, icons(activity, 1).getChildCount());
        // Row 2 is the older date; its second icon, for draw S, must be created from compIcon7.
        ImageView drawS = (ImageView) icons(activity, 2).getChildAt(1);
        assertEquals(IconRes.compIcon7, shadowOf(drawS.getDrawable()).getCreatedFromResId());
        // Tapping the older date loads its results in the background, so the test waits for 1212
        // to reach slot 1.
        activity.menuContainer.getChildAt(2).performClick();
        AppHost.await(() -> "1212".equals(DrawState.numberSlots[1][0]));
        assertTrue(DrawState.historyMode);
        assertEquals("1212", text(activity.numberViews[1][0]));
        assertEquals("1313", text(activity.numberViews[6][0]));
        // Slot 0 has no line on 20261213, so its first number view is empty.
        assertEquals("", text(activity.numberViews[0][0]));
        // the header row returns to live results
        activity.refreshButton.performClick();
        activity.menuContainer.getChildAt(0).performClick();
        // Back on live data, slot 1 again holds the 1111 from LATEST.
        AppHost.await(() -> "1111".equals(DrawState.numberSlots[1][0]));
        assertFalse(DrawState.historyMode);
        assertEquals("1111", text(activity.numberViews[1][0]));
        assertEquals(View.VISIBLE, activity.mainPanel.getVisibility());
    }

    private static LinearLayout icons(MainActivity activity, int row) {
        // Each menu row's first child is a layout whose child at index 1 is the strip of draw
        // icons.
        LinearLayout text = (LinearLayout) ((LinearLayout) activity.menuContainer.getChildAt(row)).getChildAt(0);
        return (LinearLayout) text.getChildAt(1);
    }
}
