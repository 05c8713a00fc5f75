/*
 * Connects the preferences screen to the shared DrawState. onCreate finds fourteen checkboxes and
 * two lists by key and gives each checkbox a click listener. Sound checkboxes set soundFlags and
 * main-screen badges. Notification checkboxes set notifFlags and call sendSettings, which encodes
 * all seven flags as one number and fetches DrawState.notiUrl with it. The two lists are filled
 * from DrawState label arrays in onCreate, loaded from DrawState in onResume, and written back by
 * onSharedPreferenceChanged while the screen is resumed. onCreate must run before onResume,
 * because both lists are looked up there.
 */
package com.jalnotia.fourd;

import net.FetchTask;
import net.LayoutRes;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

/**
 * Settings screen whose clicks write straight into DrawState arrays and the main screen.
 * Notification changes are also reported to the server.
 */
public class SettingsActivity extends PreferenceActivity implements
        android.content.SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * List under key pref_sound, whose stored values must parse as integers into
     * DrawState.selectedSoundType.
     */
    ListPreference soundList;
    /**
     * List under key pref_defscreen, whose stored values must parse as integers into
     * DrawState.defaultScreen.
     */
    ListPreference defScreenList;

    /**
     * sndOnN drives index N-1 of DrawState.soundFlags and of the main screen's slotBadgeButtons.
     */
    CheckBoxPreference sndOn1;
    CheckBoxPreference sndOn2;
    CheckBoxPreference sndOn3;
    CheckBoxPreference sndOn4;
    CheckBoxPreference sndOn5;
    CheckBoxPreference sndOn6;
    CheckBoxPreference sndOn7;
    /**
     * notifN drives index N-1 of DrawState.notifFlags, and each click resends the whole set.
     */
    CheckBoxPreference notif1;
    CheckBoxPreference notif2;
    CheckBoxPreference notif3;
    CheckBoxPreference notif4;
    CheckBoxPreference notif5;
    CheckBoxPreference notif6;
    CheckBoxPreference notif7;

    /**
     * Reads notifFlags indexes 0 to 6, so the array needs at least seven entries. It appends the
     * encoded value and the request query to DrawState.notiUrl and hands the URL to FetchTask with
     * id 98.
     */
    public void sendSettings() {
        // Flag i maps to the i-th prime from 2 to 17, so every combination gives a distinct
        // product. Example: flags 0, 2 and 6 on give 2*5*17 = 170. All off gives 1, all on gives
        // 510510. Math.round turns the double product back into an exact long.
        // Each enabled notification flag contributes its own prime factor
        long code = Math.round(Math.pow(2, DrawState.notifFlags[0] ? 1 : 0) *
                Math.pow(3, DrawState.notifFlags[1] ? 1 : 0) *
                Math.pow(5, DrawState.notifFlags[2] ? 1 : 0) *
                Math.pow(7, DrawState.notifFlags[3] ? 1 : 0) *
                Math.pow(11, DrawState.notifFlags[4] ? 1 : 0) *
                Math.pow(13, DrawState.notifFlags[5] ? 1 : 0) *
                Math.pow(17, DrawState.notifFlags[6] ? 1 : 0));
        String query;

        // Joins with "&" when notiUrl already has a query part and "?" otherwise. Example: a
        // notiUrl without "?" and code 170 gives notiUrl + "?" + buildRequestQuery() +
        // "&o=170&typ=jNoti".
        if (DrawState.notiUrl.contains("?")) {
            StringBuilder sb = new StringBuilder();
            sb.append("&");
            sb.append(DrawState.buildRequestQuery());
            sb.append("&o=");
            sb.append(String.valueOf(code));
            sb.append("&typ=jNoti");
            query = sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            sb.append(DrawState.buildRequestQuery());
            sb.append("&o=");
            sb.append(String.valueOf(code));
            sb.append("&typ=jNoti");
            query = sb.toString();
        }
        // The full URL is passed as the only element of the argument array.
        new FetchTask(98).execute(new String[]{DrawState.notiUrl + query});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(LayoutRes.preferences);
        // Published through DrawState so other code can reach the open settings screen.
        DrawState.settingsActivity = this;
        // Each key must exist in LayoutRes.preferences, since findPreference returns null for an
        // unknown key and the later calls on that field would then fail.
        soundList = (ListPreference) findPreference("pref_sound");
        defScreenList = (ListPreference) findPreference("pref_defscreen");
        sndOn1 = (CheckBoxPreference) findPreference("pref_sndon1");
        sndOn2 = (CheckBoxPreference) findPreference("pref_sndon2");
        sndOn3 = (CheckBoxPreference) findPreference("pref_sndon3");
        sndOn4 = (CheckBoxPreference) findPreference("pref_sndon4");
        sndOn5 = (CheckBoxPreference) findPreference("pref_sndon5");
        sndOn6 = (CheckBoxPreference) findPreference("pref_sndon6");
        sndOn7 = (CheckBoxPreference) findPreference("pref_sndon7");
        notif1 = (CheckBoxPreference) findPreference("pref_notif1");
        notif2 = (CheckBoxPreference) findPreference("pref_notif2");
        notif3 = (CheckBoxPreference) findPreference("pref_notif3");
        notif4 = (CheckBoxPreference) findPreference("pref_notif4");
        notif5 = (CheckBoxPreference) findPreference("pref_notif5");
        notif6 = (CheckBoxPreference) findPreference("pref_notif6");
        notif7 = (CheckBoxPreference) findPreference("pref_notif7");
        // No dividers, and a transparent cache hint so the list keeps the window background while
        // scrolling.
        getListView().setDividerHeight(0);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        // Each sound checkbox copies its state into DrawState.soundFlags at the same index and
        // toggles the matching main-screen badge. VISIBLE shows the badge, and INVISIBLE hides it
        // but keeps its layout space. This needs DrawState.mainActivity set, with at least seven
        // slotBadgeButtons.
        sndOn1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.soundFlags[0] = sndOn1.isChecked();
                if (DrawState.soundFlags[0]) {
                    DrawState.mainActivity.slotBadgeButtons[0].setVisibility(View.VISIBLE);
                } else {
                    DrawState.mainActivity.slotBadgeButtons[0].setVisibility(View.INVISIBLE);
                }
                // The checkbox toggles itself before this listener runs, so isChecked already
                // gives the new state; returning true marks the click as handled.
                return true;
            }
        });
        // Same pattern as the first sound checkbox, here for index 1; the following listeners move
        // up one index each.
        sndOn2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.soundFlags[1] = sndOn2.isChecked();
                if (DrawState.soundFlags[1]) {
                    DrawState.mainActivity.slotBadgeButtons[1].setVisibility(View.VISIBLE);
                } else {
                    DrawState.mainActivity.slotBadgeButtons[1].setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        sndOn3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.soundFlags[2] = sndOn3.isChecked();
                if (DrawState.soundFlags[2]) {
                    DrawState.mainActivity.slotBadgeButtons[2].setVisibility(View.VISIBLE);
                } else {
                    DrawState.mainActivity.slotBadgeButtons[2].setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        sndOn4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.soundFlags[3] = sndOn4.isChecked();
                if (DrawState.soundFlags[3]) {
                    DrawState.mainActivity.slotBadgeButtons[3].setVisibility(View.VISIBLE);
                } else {
                    DrawState.mainActivity.slotBadgeButtons[3].setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        sndOn5.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.soundFlags[4] = sndOn5.isChecked();
                if (DrawState.soundFlags[4]) {
                    DrawState.mainActivity.slotBadgeButtons[4].setVisibility(View.VISIBLE);
                } else {
                    DrawState.mainActivity.slotBadgeButtons[4].setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        sndOn6.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.soundFlags[5] = sndOn6.isChecked();
                if (DrawState.soundFlags[5]) {
                    DrawState.mainActivity.slotBadgeButtons[5].setVisibility(View.VISIBLE);
                } else {
                    DrawState.mainActivity.slotBadgeButtons[5].setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        sndOn7.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.soundFlags[6] = sndOn7.isChecked();
                if (DrawState.soundFlags[6]) {
                    DrawState.mainActivity.slotBadgeButtons[6].setVisibility(View.VISIBLE);
                } else {
                    DrawState.mainActivity.slotBadgeButtons[6].setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        // Each notification checkbox stores its new state at its index and then resends all seven
        // flags, not only the one that changed.
        notif1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.notifFlags[0] = notif1.isChecked();
                sendSettings();
                return true;
            }
        });
        notif2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.notifFlags[1] = notif2.isChecked();
                sendSettings();
                return true;
            }
        });
        notif3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.notifFlags[2] = notif3.isChecked();
                sendSettings();
                return true;
            }
        });
        notif4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.notifFlags[3] = notif4.isChecked();
                sendSettings();
                return true;
            }
        });
        notif5.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.notifFlags[4] = notif5.isChecked();
                sendSettings();
                return true;
            }
        });
        notif6.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.notifFlags[5] = notif6.isChecked();
                sendSettings();
                return true;
            }
        });
        notif7.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DrawState.notifFlags[6] = notif7.isChecked();
                sendSettings();
                return true;
            }
        });
        // The sound list shows historyLabels and stores the matching liveLabels value, paired by
        // index. If either array is empty, the list is disabled.
        if (DrawState.historyLabels.length > 0) {
            if (DrawState.liveLabels.length > 0) {
                soundList.setEntries(DrawState.historyLabels);
                soundList.setEntryValues(DrawState.liveLabels);
                soundList.setEnabled(true);
            } else {
                soundList.setEnabled(false);
            }
        } else {
            soundList.setEnabled(false);
        }
        // Same rule for the default-screen list with primaryLabels and secondaryLabels. The early
        // return skips the disabling call below.
        if (DrawState.primaryLabels.length > 0) {
            if (DrawState.secondaryLabels.length > 0) {
                defScreenList.setEntries(DrawState.primaryLabels);
                defScreenList.setEntryValues(DrawState.secondaryLabels);
                defScreenList.setEnabled(true);
                return;
            }
        }
        defScreenList.setEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is active only between onResume and onPause, so changes made while paused
        // do not reach DrawState.
        DrawState.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so DrawState stops pointing at this activity once it is destroyed.
        DrawState.settingsActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These values are pushed into the lists before the listener is registered, so these
        // setValue calls never reach onSharedPreferenceChanged. If a value matches no entry,
        // getEntry returns null and the summary is left blank.
        soundList.setValue(String.valueOf(DrawState.selectedSoundType));
        soundList.setSummary(soundList.getEntry());
        defScreenList.setValue(String.valueOf(DrawState.defaultScreen));
        defScreenList.setSummary(defScreenList.getEntry());
        DrawState.prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Entry values are parsed as integers, so a non-numeric value throws
        // NumberFormatException. Both branches refresh using selectedSoundType, even after a
        // default-screen change.
        if (key.equals("pref_sound")) {
            DrawState.selectedSoundType = Integer.valueOf(soundList.getValue()).intValue();
            soundList.setSummary(soundList.getEntry());
            // The player is told about the new selection as soon as it changes.
            DrawState.soundPlayer.selectSound(DrawState.selectedSoundType);
        }
        if (key.equals("pref_defscreen")) {
            // The default screen is only stored in DrawState here, and the player call below
            // reuses the current sound type.
            DrawState.defaultScreen = Integer.valueOf(defScreenList.getValue()).intValue();
            defScreenList.setSummary(defScreenList.getEntry());
            DrawState.soundPlayer.selectSound(DrawState.selectedSoundType);
        }
    }
}
