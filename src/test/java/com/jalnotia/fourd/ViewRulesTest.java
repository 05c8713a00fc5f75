/*
 * Robolectric tests that set DrawState and activity fields directly and call MainActivity methods,
 * with no clicks or fetches. They pin down the rules the detail and menu screens rest on: panel
 * choice for live and settled draws, picks for the live overview, icons per date code, where a
 * date tap moves the selection, back from the menu, and digit and prize-range formatting. setUp
 * starts a host holding only settings and builds a fresh activity before each test.
 */
package com.jalnotia.fourd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the detail and menu jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest extends HostedTest {
    /**
     * A new activity per test, built in setUp.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(AppHost.SETTINGS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawState.adsRegistered = true;
    }

    @Test
    public void liveDrawShowsTheBallTableAndSettledOneTheDetailTable() {
        // Slot 2 is live and its only number, at index 5, is listed in queueParts.
        activity.selectedSlot = 2;
        DrawState.resultLive[2] = true;
        DrawState.numberSlots[2][5] = "1234";
        DrawState.queueParts[2] = new String[] { "5" };
        // A live draw opens the ball table as view 1, and the queued number shows as "----"
        // instead of 1234.
        activity.showPanel(1);
        assertEquals(1, activity.currentView);
        assertEquals(View.VISIBLE, activity.ballTable.getVisibility());
        assertEquals(View.GONE, activity.detailTable.getVisibility());
        assertEquals(View.VISIBLE, activity.slotHideButtons[2].getVisibility());
        assertEquals("----", activity.middleNumbers[2].getText().toString());
        // Once the draw is settled, the same call opens the detail table as view 2, and 1234
        // becomes the first list number.
        DrawState.resultLive[2] = false;
        activity.showPanel(1);
        assertEquals(2, activity.currentView);
        assertEquals(View.VISIBLE, activity.detailTable.getVisibility());
        assertEquals("1234", activity.listNumbers[0].getText().toString());
        assertEquals("", activity.listNumbers[1].getText().toString());
    }

    @Test
    public void liveOverviewPicksTheFirstNumbersNotQueued() {
        // Live slot 0 holds numbers at indices 0, 4 and 17, with index 0 queued.
        DrawState.resultLive[0] = true;
        DrawState.numberSlots[0][0] = "1111";
        DrawState.numberSlots[0][4] = "2222";
        DrawState.numberSlots[0][17] = "3333";
        DrawState.queueParts[0] = new String[] { "0" };
        for (int j = 0; j < 3; j++) {
            // All three overview picks start at -1.
            activity.pickedIndices[0][j] = -1;
        }
        // The first pick skips queued index 0 and takes index 4 ("Special (drawing)"), then index
        // 17 ("Consolation"); no number is left for the third place, so it shows "----".
        activity.refreshView(0, 0);
        assertEquals("2222", activity.numberViews[0][0].getText().toString());
        assertEquals("Special (drawing)", activity.numberDescViews[0][0].getText().toString());
        assertEquals("3333", activity.numberViews[0][1].getText().toString());
        assertEquals("Consolation", activity.numberDescViews[0][1].getText().toString());
        assertEquals("----", activity.numberViews[0][2].getText().toString());
    }

    @Test
    public void menuIconsFollowTheDivisorCodes() {
        DrawState.drawDates = new String[] { "20261216", "20261213" };
        DrawState.formattedDates = new String[] { "a", "b" };
        // The first code is a product of seven distinct primes and yields seven icons; 9 yields
        // one.
        DrawState.compValues = new int[] { 5 * 7 * 11 * 17 * 19 * 13 * 2, 9 };
        activity.showMenuPanel();
        assertEquals(7, icons(1).getChildCount());
        assertEquals(1, icons(2).getChildCount());
        // The menu's back button is hidden here.
        assertEquals(View.GONE, activity.backButton.getVisibility());
    }

    private LinearLayout icons(int row) {
        LinearLayout text = (LinearLayout) ((LinearLayout) activity.menuContainer.getChildAt(row)).getChildAt(0);
        return (LinearLayout) text.getChildAt(1);
    }

    @Test
    public void dateWithoutTheOpenDrawSwitchesToTheFirstDrawItHas() {
        // Gives the listener a history URL to build its request from.
        DrawState.historyUrl = "http://alpha1.results.example/api/history?x=1";
        activity.selectedSlot = 0;
        // Code 7 * 11 does not cover the open slot 0, so the selection moves to slot 1 and the
        // view stays on the overview.
        activity.new CategoryClickListener("20261213", 7 * 11).onClick(null);
        assertEquals(1, activity.selectedSlot);
        assertEquals(0, activity.currentView);
        // Code 3 moves the selection to slot 6 and opens a panel.
        activity.new CategoryClickListener("20261212", 3).onClick(null);
        assertEquals(6, activity.selectedSlot);
        assertTrue(activity.currentView > 0);
        // with no draw held, the selection stays
        activity.new CategoryClickListener("20261211", 1).onClick(null);
        assertEquals(6, activity.selectedSlot);
    }

    @Test
    public void backFromTheMenuReturnsToThePanelThatWasOpen() {
        // No dates, so the menu holds only its header row.
        DrawState.drawDates = new String[0];
        activity.selectedSlot = 3;
        activity.showPanel(1);
        activity.showMenuPanel();
        // Back from the menu returns to the panel for slot 3 and shows the back button.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.settingsScroll.getVisibility());
        assertTrue(activity.currentView > 0);
        assertEquals(View.VISIBLE, activity.backButton.getVisibility());
        activity.onBackPressed();
        activity.showMenuPanel();
        // From the overview, menu then back returns to view 0, and the activity stays open.
        activity.onBackPressed();
        assertEquals(0, activity.currentView);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void digitFormats() {
        // Two digits are padded to five places with "-", null gives three dashes, and six digits
        // are shown as given.
        assertEquals("- - - 1 2", activity.formatDigitsSpaced("12"));
        assertEquals("- - -", activity.formatDigitsSpaced(null));
        assertEquals("1 2 3 4 5 6", activity.formatDigitsSpaced("123456"));
        // With the second argument 1, "12" sits at the right of six places; with 0 it sits at the
        // left; null gives four dashes.
        assertEquals("-  -  -  -  1  2", activity.formatDigitsPadded("12", 1));
        assertEquals("1  2  -  -  -  -", activity.formatDigitsPadded("12", 0));
        assertEquals("-  -  -  -", activity.formatDigitsPadded(null, 1));
    }

    @Test
    public void rangeLabels() {
        // Slot 4 is settled, so the labels carry no "(drawing)" suffix.
        DrawState.resultLive[4] = false;
        assertEquals("1st Prize", activity.describeRange(0, 4));
        assertEquals("3rd Prize", activity.describeRange(2, 4));
        assertEquals("Special", activity.describeRange(15, 4));
        assertEquals("Consolation", activity.describeRange(16, 4));
        // Index -1 has no label and gives an empty string.
        assertEquals("", activity.describeRange(-1, 4));
    }
}
