/*
 * Robolectric tests for SettingsActivity, opened by clicking the settings button and building the
 * activity from the intent that click started. Preferences are tapped through the list adapter, as
 * a user would, and the effects are checked on DrawState: sound flags and the slot badge,
 * notification flags sent to the server, the chosen sound set, and the default screen. Two tests
 * reach into SoundPlayer's private soundPool and sounds fields by reflection to see which
 * resources were loaded and played. Notification flags go to the server as a product of one prime
 * per flag, and the host hands that product back as tokenOn with the next live reply.
 */
package com.jalnotia.fourd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import resources.SoundResources;

/**
 * Jobs 9 and 10: the settings screen and the server's notification flags.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostedTest {

    private MainActivity start(String data) throws Exception {
        // Every test adds an M line so the first load has a draw and fills drawDates.
        host = new AppHost(AppHost.SETTINGS + data + "20261216 M 4 1 1 1111\n");
        MainActivity activity = AppHost.launch(new Intent()).get();
        AppHost.await(() -> DrawState.drawDates != null);
        return activity;
    }

    private static SettingsActivity open(MainActivity activity) {
        activity.settingsButton.performClick();
        // Takes the intent the click queued, so the settings screen is built with whatever that
        // intent carries.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Taps a preference as a user does. */
    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            // The preference is matched by identity to find its adapter row; performItemClick then
            // runs the same handler a touch does, toggling a checkbox.
            if (adapter.getItem(pos) == settings.findPreference(key)) {
                list.performItemClick(adapter.getView(pos, null, list), pos, adapter.getItemId(pos));
                return;
            }
        }
        // A key with no row fails the test, with the key as the message.
        throw new AssertionError(key);
    }

    @Test
    public void soundSwitchTogglesTheBadgeAndNotificationSwitchesReachTheServer() throws Exception {
        MainActivity activity = start("");
        SettingsActivity settings = open(activity);
        // Keys count from 1 and arrays from 0, so pref_sndon3 drives soundFlags[2] and the badge
        // of slot 2.
        assertEquals(View.INVISIBLE, activity.slotBadgeButtons[2].getVisibility());
        tap(settings, "pref_sndon3");
        assertTrue(DrawState.soundFlags[2]);
        assertEquals(View.VISIBLE, activity.slotBadgeButtons[2].getVisibility());
        tap(settings, "pref_sndon3");
        assertEquals(View.INVISIBLE, activity.slotBadgeButtons[2].getVisibility());
        tap(settings, "pref_notif1");
        // Waits until the tapped switch is stored as true in prefs before the next tap.
        AppHost.await(() -> DrawState.prefs.getBoolean("pref_notif1", false));
        tap(settings, "pref_notif3");
        AppHost.await(() -> DrawState.prefs.getBoolean("pref_notif3", false));
        // the server keeps 2 * 5 and hands it back with the next live reply
        DrawState.applyNotifPrefs("1");
        // The flag is set first; the fetch below clears it once the live reply is handled, which
        // marks the moment the echoed flags have been applied.
        DrawState.dateListPending = true;
        new net.FetchTask(99).execute(new String[] { DrawState.liveUrl + "?muid=" + DrawState.userId });
        AppHost.await(() -> !DrawState.dateListPending);
        // An echoed 2 * 5 turns on flags 1 and 3 only.
        assertArrayEquals(new boolean[] { true, false, true, false, false, false, false }, DrawState.notifFlags);
    }

    @Test
    public void changingTheSoundSetLoadsAndPlaysIt() throws Exception {
        MainActivity activity = start("");
        SettingsActivity settings = open(activity);
        ((ListPreference) settings.findPreference("pref_sound")).setValue("2");
        assertEquals(2, DrawState.selectedSoundType);
        assertEquals(2, DrawState.soundType);
        assertEquals("Sound set 3", settings.findPreference("pref_sound").getSummary().toString());
        Field pool = DrawState.SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(DrawState.soundPlayer));
        // playSound throws NullPointerException until the new set has loaded, so the wait retries
        // until a call returns.
        AppHost.await(() -> {
            try {
                DrawState.soundPlayer.playSound(3);
                return true;
            } catch (NullPointerException notLoadedYet) {
                return false;
            }
        });
        // Slot 3 of the chosen set must be the resource that played.
        assertTrue(sounds.wasResourcePlayed(SoundResources.set2Slot3));
        ((ListPreference) settings.findPreference("pref_defscreen")).setValue("4");
        assertEquals(4, DrawState.defaultScreen);
        assertEquals("Draw D", settings.findPreference("pref_defscreen").getSummary().toString());
        // The default-screen choice is applied to DrawState, summarised as "Draw D", and saved as
        // "4".
        assertEquals("4", DrawState.prefs.getString("pref_defscreen", ""));
    }

    @Test
    public void serverTokenOnSetsTheSevenSwitches() throws Exception {
        // With one prime per flag, a tokenOn of 7, the fourth prime, must leave only the fourth
        // switch checked.
        MainActivity activity = start("info tokenOn 7\n");
        SettingsActivity settings = open(activity);
        for (int i = 1; i <= 7; i++) {
            assertEquals("notif" + i, i == 4, ((CheckBoxPreference) settings.findPreference("pref_notif" + i)).isChecked());
        }
    }

    @Test
    public void productOfPrimesPerFlag() throws Exception {
        MainActivity activity = start("");
        SettingsActivity settings = open(activity);
        boolean[] flags = { true, false, true, false, false, false, true };
        // Sets the flags directly, so sendSettings sends 2 * 5 * 17 for flags 1, 3 and 7.
        System.arraycopy(flags, 0, DrawState.notifFlags, 0, 7);
        settings.sendSettings();
        // the server echoes 2 * 5 * 17 as tokenOn, which sets the flags again
        DrawState.applyNotifPrefs("1");
        // Waits on the seventh flag, the last one the echo turns back on.
        AppHost.await(() -> DrawState.notifFlags[6]);
        assertArrayEquals(flags, DrawState.notifFlags);
        // An argument of "0" turns all seven flags on.
        DrawState.applyNotifPrefs("0");
        assertArrayEquals(new boolean[] { true, true, true, true, true, true, true }, DrawState.notifFlags);
    }

    @Test
    public void eachSetPlaysItsOwnSoundsAndSetFivePlaysNothing() throws Exception {
        // Clears shared state and builds a plain MainActivity without a host, so the player runs
        // on its own.
        AppHost.resetState();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawState.SoundPlayer player = new DrawState.SoundPlayer();
        player.init(activity);
        Field loaded = DrawState.SoundPlayer.class.getDeclaredField("sounds");
        loaded.setAccessible(true);
        Map<?, ?> keys = (Map<?, ?>) loaded.get(player);
        // Selecting set 0 loads 15 sounds into the private map.
        player.selectSound(0);
        AppHost.await(() -> keys.size() == 15);
        player.loadSoundSet(1);
        // Loading set 1 raises the map to 75 entries, enough to hold 15 for each of the five sets
        // played below.
        AppHost.await(() -> keys.size() == 75);
        Field pool = DrawState.SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(player));
        int[] expected = { SoundResources.set0Slot3, SoundResources.set1Slot3, SoundResources.set2Slot3,
                SoundResources.set3Slot3, SoundResources.set4Slot3 };
        for (int set = 0; set < 5; set++) {
            // soundType selects which set playSound uses; clearPlayed resets the record, so each
            // check sees only its own set.
            DrawState.soundType = set;
            player.playSound(3);
            assertTrue(sounds.wasResourcePlayed(expected[set]));
            sounds.clearPlayed();
        }
        // With set 5, none of the five slot-3 resources plays.
        DrawState.soundType = 5;
        player.playSound(3);
        for (int sound : expected) {
            assertFalse(sounds.wasResourcePlayed(sound));
        }
    }

    @Test
    public void listsAreDisabledWithoutLabels() {
        AppHost.resetState();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Empty label arrays must leave both list preferences disabled.
        DrawState.historyLabels = new String[0];
        DrawState.secondaryLabels = new String[0];
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(settings.findPreference("pref_sound").isEnabled());
        assertFalse(settings.findPreference("pref_defscreen").isEnabled());
    }
}
