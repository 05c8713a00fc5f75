/*
 * Keeps the app's shared static state for seven result slots, indexed 0 to 6, plus server URLs,
 * settings, announcement data and sound choices, and fills that state from JSON replies.
 * parseServerConfig stores URLs and settings, persists some of them to prefs, may trigger one ad
 * load and an announcement, and passes "tokenOn" to applyNotifPrefs. parseDrawResults spreads each
 * draw entry over per-slot arrays, clears slots missing from the reply, and then asks mainActivity
 * to refresh. prefs and mainActivity must be assigned before these parsers run, and resetState
 * should run first so the per-slot string arrays hold empty strings rather than their initial
 * nulls. SoundPlayer loads numbered sound sets on background threads and plays one slot of the
 * current set at the device's music volume.
 */
package com.jalnotia.fourd;

import resources.SoundResources;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state for draw results and server settings, with JSON parsing and sound playback.
 */
public abstract class DrawState {

    /**
     * Sent to the server as the "ide" parameter by buildRequestQuery.
     */
    public static String platform = "android";
    /**
     * Starts true; nothing in this class reads or changes it.
     */
    public static boolean firstRun = true;
    /**
     * liveOn, refreshLive and refreshOff are overwritten by parseServerConfig only when the reply
     * holds a non-empty, numeric value for them.
     */
    public static int liveOn, refreshLive, refreshOff;
    /**
     * announceIndex is the highest announcement key already handled and is compared numerically
     * with announceKey; requestQuery caches the last string built by buildRequestQuery.
     */
    public static String announceIndex = "0", appVersion, requestQuery = "";
    /**
     * regToDate feeds generateToken, which reads its characters 4 to 7; cacheDate is sent as "cdt"
     * and persisted as "pref_i_cdt"; securityToken is only written by generateToken.
     */
    public static String regToDate, cacheDate, securityToken, cacheDateValue, userId, language, resultDate;
    /**
     * Used by applyNotifPrefs, parseServerConfig and SoundPlayer.init, so it must be set before
     * any of them runs.
     */
    public static SharedPreferences prefs;
    public static String registrationId = "";
    public static String emptyText = "";
    /**
     * Raw date strings per slot as received; formatDate needs them to be exactly eight characters
     * to produce any output.
     */
    public static String[] rawDates = new String[7];
    /**
     * Mode 0 of formatDate for each slot, the full date followed by the weekday in brackets.
     */
    public static String[] dateLabels = new String[7];
    /**
     * Mode 2 of formatDate for each slot, only the three-letter weekday.
     */
    public static String[] weekdays = new String[7];
    /**
     * Mode 1 of formatDate for each slot, the date without the weekday.
     */
    public static String[] dateLongLabels = new String[7];
    /**
     * Largest raw date seen so far, kept as an integer; parseDrawResults only ever raises it and
     * resetState does not clear it.
     */
    public static int latestDate;
    public static String latestDateLabel = "";
    /**
     * 26 number positions per slot: index 0 to 2 hold zones "1" to "3", positions from index 3
     * hold "S" entries and positions from index 16 hold "C" entries.
     */
    public static String[][] numberSlots = new String[7][26];
    /**
     * Set true for each position parseDrawResults writes a number into.
     */
    public static boolean[][] numberHit = new boolean[7][26];
    /**
     * Marks positions already seen; once live mode is off, a position that is not yet marked here
     * is appended to resultQueue before being marked.
     */
    public static boolean[][] numberDrawn = new boolean[7][26];
    /**
     * 1 for a position that has a number and is not waiting in resultQueue, 0 otherwise.
     */
    public static int[][] numberCounts = new int[7][26];
    /**
     * Per slot, position indices joined with ";" and ending in ";", such as "16;5;3;";
     * parseDrawResults sorts each entry in descending order after every draw entry.
     */
    public static String[] resultQueue = new String[7];
    /**
     * Per slot, the pieces of resultQueue split on ";", used to test whether a position is still
     * waiting.
     */
    public static String[][] queueParts = new String[7][];
    /**
     * Values of type "3" entries, p "1" to "3" going to index 0 to 2.
     */
    public static String[][] prizeSlots = new String[7][3];
    /**
     * Values of type "5" entries, p "1" to "6" going to index 0 to 5.
     */
    public static String[][] countSlots = new String[7][6];
    /**
     * Values of type "6" entries, p "1" to "9" going to index 0 to 8.
     */
    public static String[][] extraSlots = new String[7][9];
    /**
     * Set from the date of a comp "O" entry, with formatDate modes 1 and 2.
     */
    public static String dateLabel1, dateLabel2;
    /**
     * Only cleared here; no shown method gives it any other value.
     */
    public static String[] resultLabelA = new String[7];
    /**
     * Three space-joined rows per slot, built from type "G", "S" and "P" entries in that order.
     */
    public static String[][] formattedRows = new String[7][3];
    /**
     * One space-joined line per slot, built from type "L" or "O" entries.
     */
    public static String[] formattedLine = new String[7];
    /**
     * Thirteen fixed-width digit rows per slot, built from type "J" entries.
     */
    public static String[][] displayRows = new String[7][13];
    /**
     * True while a slot's result is incomplete, still queued, or missing from the last reply.
     */
    public static boolean[] resultLive = new boolean[7];
    /**
     * Server endpoints taken from the "url" block of the config and persisted as "url1" to "url4".
     */
    public static String liveUrl, dateListUrl, historyUrl, notiUrl;
    /**
     * liveMode starts true, so the first draw parse marks every number drawn at once without
     * queueing; parseDrawResults sets it false after any reply that carries a "draw4d" array.
     */
    public static boolean registrationPending = false, dateListPending = true, historyMode = false, liveMode = true;
    /**
     * Links and an analytics id from the "set" block; each keeps its old value when the reply's
     * field is empty.
     */
    public static String visitUrl = "", downloadUrl = "", emailUrl = "", reviewUrl = "", analyticsId = "";
    /**
     * announceKey is compared numerically with announceIndex to decide whether announceMsg and
     * announceUrl are shown.
     */
    public static String announceKey = "", announceMsg = "", announceUrl = "";
    /**
     * Parallel arrays from parseDateList: raw dates and their mode-0 formatted text, one entry per
     * list element.
     */
    public static String[] drawDates, formattedDates;
    /**
     * Parallel to drawDates; each value is the entry's numeric "comp", or 0 when absent or when
     * the element was not an object.
     */
    public static int[] compValues;
    public static int defaultScreen = 0;
    /**
     * One flag per slot, indexed like the other per-slot arrays.
     */
    public static boolean[] soundFlags = new boolean[7];
    /**
     * Filled by applyNotifPrefs from the divisibility of one number, one flag per slot.
     */
    public static boolean[] notifFlags = new boolean[7];
    /**
     * Reset at the start of each draw parse and set true for each slot the reply fills; slots left
     * false are wiped afterwards.
     */
    public static boolean[] respondedFlags = new boolean[7];
    /**
     * soundType picks the loaded and played set, 0 to 4, and 5 mutes playSound; selectedSoundType
     * is only set from the preference in SoundPlayer.init.
     */
    public static int soundType = 0, selectedSoundType = 0;
    public static String adsType = "", adsAndroid = "";
    /**
     * Guards the single mainActivity.loadAd call made in parseServerConfig.
     */
    public static boolean adsRegistered = false;
    public static int lastIndex, displayIndex;
    public static Bitmap cachedBitmap;
    public static BitmapDrawable cachedDrawable;
    public static Context appContext;
    public static MainActivity mainActivity;
    public static SettingsActivity settingsActivity;
    public static SoundPlayer soundPlayer;
    public static String[] primaryLabels;
    public static String[] secondaryLabels;
    public static String[] historyLabels;
    public static String[] liveLabels;
    public static String versionCode, altHostPrefix;
    public static int screenHeight, screenWidth;
    public static boolean preferencesLoaded = false;
    /**
     * Allows one fallback request to the alternate host after an empty reply.
     */
    public static boolean fallbackAllowed = true;


    /**
     * Turns one integer into seven on/off flags: flag k is true when the number divides by the
     * k-th prime of 2, 3, 5, 7, 11, 13 and 17. For "30" flags 0, 1 and 2 are true and the rest
     * false; "0" turns all seven on, since zero divides by everything. The flags are then stored
     * as "pref_notif1" to "pref_notif7".
     */
    public static void applyNotifPrefs(String freq) {

        // A non-numeric string throws NumberFormatException here; when called from
        // parseServerConfig that exception ends the rest of the config parse.
        int n = Integer.valueOf(freq).intValue();

        // Java's % keeps the sign of the dividend, so a negative multiple such as -6 still gives 0
        // and sets the flag.
        if (n % 2 == 0) {
            notifFlags[0] = true;
        } else {
            notifFlags[0] = false;
        }
        if (n % 3 == 0) {
            notifFlags[1] = true;
        } else {
            notifFlags[1] = false;
        }
        if (n % 5 == 0) {
            notifFlags[2] = true;
        } else {
            notifFlags[2] = false;
        }
        if (n % 7 == 0) {
            notifFlags[3] = true;
        } else {
            notifFlags[3] = false;
        }
        if (n % 11 == 0) {
            notifFlags[4] = true;
        } else {
            notifFlags[4] = false;
        }
        if (n % 13 == 0) {
            notifFlags[5] = true;
        } else {
            notifFlags[5] = false;
        }
        if (n % 17 == 0) {
            notifFlags[6] = true;
        } else {
            notifFlags[6] = false;
        }

        // commit writes synchronously, unlike the apply calls used elsewhere in this class, so the
        // flags are on disk when this method returns.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_notif1", notifFlags[0]);
        editor.putBoolean("pref_notif2", notifFlags[1]);
        editor.putBoolean("pref_notif3", notifFlags[2]);
        editor.putBoolean("pref_notif4", notifFlags[3]);
        editor.putBoolean("pref_notif5", notifFlags[4]);
        editor.putBoolean("pref_notif6", notifFlags[5]);
        editor.putBoolean("pref_notif7", notifFlags[6]);
        editor.commit();
    }


    /**
     * Empties every per-slot array so a fresh parse starts from blank strings, false flags and
     * zero counts; latestDate, liveMode and respondedFlags are left as they are.
     */
    public static void resetState() {

        // Cleared together with the slots, though latestDate keeps its number, so a later parse
        // only replaces the label when it sees a newer date.
        DrawState.latestDateLabel = "";

        for (int i = 0; i < 7; i++) {
            DrawState.rawDates[i] = "";
            DrawState.dateLabels[i] = "";
            DrawState.weekdays[i] = "";
            DrawState.dateLongLabels[i] = "";
            DrawState.resultLive[i] = false;

            // A one-element array whose element stays null; parseDrawResults only reads queueParts
            // when resultQueue is non-empty, so that null is never parsed.
            queueParts[i] = new String[1];

            for (int j = 0; j < 26; j++) {
                DrawState.numberSlots[i][j] = "";
                DrawState.numberHit[i][j] = false;
                DrawState.numberDrawn[i][j] = false;
                DrawState.numberCounts[i][j] = 0;
            }

            // Must be a string, not null, because parseDrawResults appends to it and calls
            // length() on it.
            DrawState.resultQueue[i] = "";

            for (int j = 0; j < 3; j++) {
                DrawState.prizeSlots[i][j] = "";
                DrawState.formattedRows[i][j] = "";
            }

            for (int j = 0; j < 6; j++) {
                DrawState.countSlots[i][j] = "";
            }

            for (int j = 0; j < 9; j++) {
                DrawState.extraSlots[i][j] = "";
            }

            DrawState.resultLabelA[i] = "";

            DrawState.formattedLine[i] = "";

            for (int j = 0; j < 13; j++) {
                DrawState.displayRows[i][j] = "";
            }
        }

        DrawState.dateLabel1 = "";
        DrawState.dateLabel2 = "";

    }

    /**
     * Initialize DrawState variables from JSON result.
     *
     * @param jString JSON result
     */
    public static void parseDrawResults(String jString) {
        // Stays null when the reply has no "result" object; then no slot is touched, but the view
        // refresh at the end still runs.
        JSONArray dr = null;
        try {
            JSONObject object = new JSONObject(jString);

            if (object.has("result")) {

                JSONObject result = object.getJSONObject("result");

                dr = result.getJSONArray("draw4d");

                // Cleared only when a result is present, so the wipe pass after the loop affects
                // slots that this reply omitted.
                for (int i = 0; i < 7; i++) {
                    respondedFlags[i] = false;
                }
            }
        } catch (Exception ex) {
            // Malformed JSON, or a "result" without "draw4d", ends the method here without
            // refreshing the view.
            ex.printStackTrace();
            return;
        }

        if (dr != null) {

            // Each element is one draw; a failure inside one element is printed and the loop moves
            // to the next element.
            for (int i = 0; i < dr.length(); i++) {

                try {
                    JSONObject jobject = dr.getJSONObject(i);

                    // Elements without an "n" array are ignored completely, including their date.
                    if (jobject.has("n")) {

                        // The comp code picks slot sdt: "M" 0, "T" 1, "K" 2, "D" 3, "W" 4, "B" 5
                        // and "S" 6. "O" also writes numbers into slot 6 but sets only dateLabel1
                        // and dateLabel2, not the date list; any other code skips the element.
                        String comp = getStringOrEmpty(jobject, "comp");

                        int sdt = 0;
                        boolean setDate = false;
                        boolean addNumber = false;

                        if (comp.equalsIgnoreCase("M")) {
                            sdt = 0;
                            setDate = true;
                            addNumber = true;
                        } else if (comp.equalsIgnoreCase("T")) {
                            sdt = 1;
                            setDate = true;
                            addNumber = true;
                        } else if (comp.equalsIgnoreCase("K")) {
                            sdt = 2;
                            setDate = true;
                            addNumber = true;
                        } else if (comp.equalsIgnoreCase("D")) {
                            sdt = 3;
                            setDate = true;
                            addNumber = true;
                        } else if (comp.equalsIgnoreCase("W")) {
                            sdt = 4;
                            setDate = true;
                            addNumber = true;
                        } else if (comp.equalsIgnoreCase("B")) {
                            sdt = 5;
                            setDate = true;
                            addNumber = true;
                        } else if (comp.equalsIgnoreCase("S")) {
                            sdt = 6;
                            setDate = true;
                            addNumber = true;
                        } else if (comp.equalsIgnoreCase("O")) {
                            sdt = 6;
                            addNumber = true;
                            String dateStr = getStringOrEmpty(jobject, "date");
                            DrawState.dateLabel1 = formatDate(dateStr, 1);
                            DrawState.dateLabel2 = formatDate(dateStr, 2);
                        }

                        //set datelist
                        if (setDate) {
                            // The raw date is stored first because the three formatDate calls and
                            // the latest-date check all read it back from rawDates.
                            DrawState.rawDates[sdt] = getStringOrEmpty(jobject, "date");
                            DrawState.dateLabels[sdt] = formatDate(DrawState.rawDates[sdt], 0);
                            DrawState.weekdays[sdt] = formatDate(DrawState.rawDates[sdt], 2);
                            DrawState.dateLongLabels[sdt] = formatDate(DrawState.rawDates[sdt], 1);
                            // Skipping an empty date keeps Integer.valueOf away from ""; the first
                            // non-empty date always wins while latestDate is still 0.
                            if (DrawState.rawDates[sdt].length() > 0) {
                                if (latestDate < Integer.valueOf(DrawState.rawDates[sdt]).intValue()) {
                                    DrawState.latestDate = Integer.valueOf(DrawState.rawDates[sdt]).intValue();
                                    DrawState.latestDateLabel = DrawState.dateLabels[sdt];
                                }
                            }
                        }

                        if (!addNumber) {
                            continue;
                        }

                        // First pass over the numbers only decides whether "S" and "C" positions
                        // count from 0 or from 1; the second pass below does the writing.
                        JSONArray na = jobject.getJSONArray("n");

                        // a special/consolation position numbered 0 means positions start at 0
                        boolean hasSAdj = true;
                        boolean hasCAdj = true;

                        for (int j = 0; j < na.length(); j++) {

                            JSONObject nobject = na.optJSONObject(j);
                            if (nobject != null) {
                                String z = getStringOrEmpty(nobject, "z");
                                String p = getStringOrEmpty(nobject, "p");
                                String dt = getStringOrEmpty(nobject, "t");

                                if (dt.equals("4") && !p.equals("LL")) {
                                    if ("S".equals(z)) {
                                        // A position that is not numeric after removing its prefix
                                        // throws here; this loop has no inner try, so the whole
                                        // draw element is abandoned by the outer catch.
                                        if (Integer.valueOf(p.replace("S", "")).intValue() == 0) {
                                            hasSAdj = false;
                                        }
                                    } else if ("C".equals(z)) {
                                        if (Integer.valueOf(p.replace("C", "")).intValue() == 0) {
                                            hasCAdj = false;
                                        }
                                    }
                                }
                            }

                        }

                        // Rows 0, 1 and 2 collect type "G", "S" and "P" values, six each; tmpS6
                        // collects the seven "L" or "O" values. Both are fresh per element, so
                        // nothing carries over between draws.
                        String[][] tmpCacheStrings = new String[3][6];
                        String[] tmpS6 = new String[7];

                        for (int j = 0; j < na.length(); j++) {

                            // Each number has its own try, so one bad entry is silently skipped
                            // and the remaining numbers are still processed.
                            try {
                                JSONObject object2 = na.getJSONObject(j);

                                String i2 = getStringOrEmpty(object2, "i");
                                String z = getStringOrEmpty(object2, "z");
                                String p = getStringOrEmpty(object2, "p");
                                String dt = getStringOrEmpty(object2, "t");

                                if (dt.equals("4")) {
                                    // Type "4" entries with p "LL" are left out of the position
                                    // arrays.
                                    if (!p.equals("LL")) {

                                        boolean continueTrue = true;
                                        int pValue = 0;

                                        // Zones "1", "2" and "3" map straight to positions 0, 1
                                        // and 2.
                                        if ("1".equals(z)) {
                                            pValue = 0;
                                        } else if ("2".equals(z)) {
                                            pValue = 1;
                                        } else if ("3".equals(z)) {
                                            pValue = 2;
                                        } else if ("S".equals(z)) {

                                            // skip a number already shown in the top three slots
                                            if (numberSlots[sdt][0] != null && !"    ".equals(numberSlots[sdt][0]) && numberSlots[sdt][0].length() > 0
                                                    && i2.equals(numberSlots[sdt][0])) {
                                                continueTrue = false;
                                            }
                                            if (numberSlots[sdt][1] != null && !"    ".equals(numberSlots[sdt][1]) && numberSlots[sdt][1].length() > 0
                                                    && i2.equals(numberSlots[sdt][1])) {
                                                continueTrue = false;
                                            }
                                            if (numberSlots[sdt][2] != null && !"    ".equals(numberSlots[sdt][2]) && numberSlots[sdt][2].length() > 0
                                                    && i2.equals(numberSlots[sdt][2])) {
                                                continueTrue = false;
                                            }

                                            // With positions counting from 1, "S1" gives 1 - 1 + 3
                                            // = 3; when an "S0" exists, "S0" gives 3 and "S1"
                                            // gives 4.
                                            pValue = Integer.valueOf(p.replace("S", "")).intValue() - (hasSAdj ? 1 : 0) + 3;

                                        } else if ("C".equals(z)) {
                                            // Same scheme offset to 16: "C1" gives 16 when
                                            // positions count from 1, and "C0" gives 16 when an
                                            // "C0" exists.
                                            pValue = Integer.valueOf(p.replace("C", "")).intValue() - (hasCAdj ? 1 : 0) + 16;
                                        }

                                        if (continueTrue) {
                                            numberSlots[sdt][pValue] = i2;
                                            numberHit[sdt][pValue] = true;

                                            // In live mode the number counts as drawn at once;
                                            // otherwise a position seen for the first time is
                                            // queued, and one already marked drawn is not queued
                                            // again.
                                            if (liveMode) {
                                                numberDrawn[sdt][pValue] = true;
                                            } else {
                                                if (!numberDrawn[sdt][pValue]) {
                                                    // append one queue item
                                                    resultQueue[sdt] = resultQueue[sdt] + pValue + ";";
                                                    queueParts[sdt] = resultQueue[sdt].split(";");
                                                    numberDrawn[sdt][pValue] = true;
                                                }
                                            }

                                            // Counted as shown unless it is found among the queued
                                            // positions just below, in which case it goes back to
                                            // 0.
                                            numberCounts[sdt][pValue] = 1;

                                            if (resultQueue[sdt].length() > 0) {
                                                // queued numbers are not counted yet
                                                String[] qParts = queueParts[sdt];
                                                for (int k = 0; k < qParts.length; k++) {
                                                    // Every queued piece must parse as an integer; a
                                                    // failure is caught by the per-number catch after
                                                    // the slot and flags above are already written.
                                                    int qpValue = Integer.valueOf(qParts[k]).intValue();
                                                    if (pValue == qpValue) {
                                                        numberCounts[sdt][pValue] = 0;
                                                    }
                                                }
                                            }

                                            // Called once for each accepted type "4" number, so
                                            // mainActivity must be set by then.
                                            mainActivity.scheduleTickIfNeeded(sdt);
                                        }
                                    }
                                } else if (dt.equals("3")) {
                                    // Type "3" carries three values, p "1" to "3", into
                                    // prizeSlots; other p values are ignored.
                                    if (p.equals("1")) {
                                        prizeSlots[sdt][0] = i2;
                                    } else if (p.equals("2")) {
                                        prizeSlots[sdt][1] = i2;
                                    } else if (p.equals("3")) {
                                        prizeSlots[sdt][2] = i2;
                                    }
                                } else if (dt.equals("5")) {
                                    // Type "5" carries p "1" to "6" into countSlots index 0 to 5.
                                    if (p.equals("1")) {
                                        countSlots[sdt][0] = i2;
                                    } else if (p.equals("2")) {
                                        countSlots[sdt][1] = i2;
                                    } else if (p.equals("3")) {
                                        countSlots[sdt][2] = i2;
                                    } else if (p.equals("4")) {
                                        countSlots[sdt][3] = i2;
                                    } else if (p.equals("5")) {
                                        countSlots[sdt][4] = i2;
                                    } else if (p.equals("6")) {
                                        countSlots[sdt][5] = i2;
                                    }
                                } else if (dt.equals("6")) {
                                    // Type "6" carries p "1" to "9" into extraSlots index 0 to 8.
                                    if (p.equals("1")) {
                                        extraSlots[sdt][0] = i2;
                                    } else if (p.equals("2")) {
                                        extraSlots[sdt][1] = i2;
                                    } else if (p.equals("3")) {
                                        extraSlots[sdt][2] = i2;
                                    } else if (p.equals("4")) {
                                        extraSlots[sdt][3] = i2;
                                    } else if (p.equals("5")) {
                                        extraSlots[sdt][4] = i2;
                                    } else if (p.equals("6")) {
                                        extraSlots[sdt][5] = i2;
                                    } else if (p.equals("7")) {
                                        extraSlots[sdt][6] = i2;
                                    } else if (p.equals("8")) {
                                        extraSlots[sdt][7] = i2;
                                    } else if (p.equals("9")) {
                                        extraSlots[sdt][8] = i2;
                                    }
                                } else if (dt.equals("L")) {
                                    // Types "L" and "O" both fill tmpS6, so when one element
                                    // carries both, whichever comes later in the array wins.
                                    // Single characters get a leading zero, so "7" becomes "07".
                                    if (p.equals("1")) {
                                        tmpS6[0] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[0] = "0" + tmpS6[0];
                                        }
                                    } else if (p.equals("2")) {
                                        tmpS6[1] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[1] = "0" + tmpS6[1];
                                        }
                                    } else if (p.equals("3")) {
                                        tmpS6[2] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[2] = "0" + tmpS6[2];
                                        }
                                    } else if (p.equals("4")) {
                                        tmpS6[3] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[3] = "0" + tmpS6[3];
                                        }
                                    } else if (p.equals("5")) {
                                        tmpS6[4] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[4] = "0" + tmpS6[4];
                                        }
                                    } else if (p.equals("6")) {
                                        tmpS6[5] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[5] = "0" + tmpS6[5];
                                        }
                                    } else if (p.equals("7")) {
                                        tmpS6[6] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[6] = "0" + tmpS6[6];
                                        }
                                    }
                                } else if (dt.equals("G")) {
                                    // Type "G" fills row 0 of the temporary grid, padded to two
                                    // characters the same way.
                                    if (p.equals("1")) {
                                        tmpCacheStrings[0][0] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[0][0] = "0" + tmpCacheStrings[0][0];
                                        }
                                    } else if (p.equals("2")) {
                                        tmpCacheStrings[0][1] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[0][1] = "0" + tmpCacheStrings[0][1];
                                        }
                                    } else if (p.equals("3")) {
                                        tmpCacheStrings[0][2] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[0][2] = "0" + tmpCacheStrings[0][2];
                                        }
                                    } else if (p.equals("4")) {
                                        tmpCacheStrings[0][3] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[0][3] = "0" + tmpCacheStrings[0][3];
                                        }
                                    } else if (p.equals("5")) {
                                        tmpCacheStrings[0][4] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[0][4] = "0" + tmpCacheStrings[0][4];
                                        }
                                    } else if (p.equals("6")) {
                                        tmpCacheStrings[0][5] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[0][5] = "0" + tmpCacheStrings[0][5];
                                        }
                                    }
                                } else if (dt.equals("P")) {
                                    // Type "P" fills row 2, which becomes formattedRows index 2.
                                    if (p.equals("1")) {
                                        tmpCacheStrings[2][0] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[2][0] = "0" + tmpCacheStrings[2][0];
                                        }
                                    } else if (p.equals("2")) {
                                        tmpCacheStrings[2][1] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[2][1] = "0" + tmpCacheStrings[2][1];
                                        }
                                    } else if (p.equals("3")) {
                                        tmpCacheStrings[2][2] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[2][2] = "0" + tmpCacheStrings[2][2];
                                        }
                                    } else if (p.equals("4")) {
                                        tmpCacheStrings[2][3] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[2][3] = "0" + tmpCacheStrings[2][3];
                                        }
                                    } else if (p.equals("5")) {
                                        tmpCacheStrings[2][4] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[2][4] = "0" + tmpCacheStrings[2][4];
                                        }
                                    } else if (p.equals("6")) {
                                        tmpCacheStrings[2][5] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[2][5] = "0" + tmpCacheStrings[2][5];
                                        }
                                    }
                                } else if (dt.equals("S")) {
                                    // Type "S" fills row 1 here; this is the number type "S", not
                                    // the "S" zone handled under type "4".
                                    if (p.equals("1")) {
                                        tmpCacheStrings[1][0] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[1][0] = "0" + tmpCacheStrings[1][0];
                                        }
                                    } else if (p.equals("2")) {
                                        tmpCacheStrings[1][1] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[1][1] = "0" + tmpCacheStrings[1][1];
                                        }
                                    } else if (p.equals("3")) {
                                        tmpCacheStrings[1][2] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[1][2] = "0" + tmpCacheStrings[1][2];
                                        }
                                    } else if (p.equals("4")) {
                                        tmpCacheStrings[1][3] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[1][3] = "0" + tmpCacheStrings[1][3];
                                        }
                                    } else if (p.equals("5")) {
                                        tmpCacheStrings[1][4] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[1][4] = "0" + tmpCacheStrings[1][4];
                                        }
                                    } else if (p.equals("6")) {
                                        tmpCacheStrings[1][5] = i2;
                                        if (i2.length() < 2) {
                                            tmpCacheStrings[1][5] = "0" + tmpCacheStrings[1][5];
                                        }
                                    }
                                } else if (dt.equals("O")) {
                                    if (p.equals("1")) {
                                        tmpS6[0] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[0] = "0" + tmpS6[0];
                                        }
                                    } else if (p.equals("2")) {
                                        tmpS6[1] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[1] = "0" + tmpS6[1];
                                        }
                                    } else if (p.equals("3")) {
                                        tmpS6[2] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[2] = "0" + tmpS6[2];
                                        }
                                    } else if (p.equals("4")) {
                                        tmpS6[3] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[3] = "0" + tmpS6[3];
                                        }
                                    } else if (p.equals("5")) {
                                        tmpS6[4] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[4] = "0" + tmpS6[4];
                                        }
                                    } else if (p.equals("6")) {
                                        tmpS6[5] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[5] = "0" + tmpS6[5];
                                        }
                                    } else if (p.equals("7")) {
                                        tmpS6[6] = i2;
                                        if (i2.length() < 2) {
                                            tmpS6[6] = "0" + tmpS6[6];
                                        }
                                    }
                                } else if (dt.equals("J")) {
                                    // Type "J" values are reduced to their digits and laid out in
                                    // fixed columns.
                                    String spaced = "";

                                    // add space between digits
                                    for (int k = 0; k < i2.length(); k++) {
                                        char c = i2.charAt(k);
                                        // Character codes 48 to 57 are '0' to '9', so letters,
                                        // spaces and punctuation are dropped; "12-34" becomes "1 2
                                        // 3 4 ".
                                        if (c > 47 && c < 58) {
                                            spaced += "" + c + " ";
                                        }
                                    }

                                    // split number
                                    String[] i3 = spaced.trim().split(" ");

                                    // The z/p pair picks row 0 to 12; rows use 8, 7, 7, 6, 5, 5,
                                    // 4, 4, 3, 3, 2, 2 and 2 digits, and the leading and trailing
                                    // spaces keep the digits in the same columns across rows.
                                    if (z.equals("1") && p.equals("1")) {
                                        displayRows[sdt][0] = i3[0] + "  " + i3[1] + "   " + i3[2] + "  " + i3[3] + "   " + i3[4] + "  " + i3[5] + "   " + i3[6] + "  " + i3[7];
                                    } else if (z.equals("2") && p.equals("1")) {
                                        displayRows[sdt][1] = i3[0] + "  " + i3[1] + "   " + i3[2] + "  " + i3[3] + "   " + i3[4] + "       " + i3[5] + "  " + i3[6];
                                    } else if (z.equals("2") && p.equals("2")) {
                                        displayRows[sdt][2] = "    " + i3[0] + "   " + i3[1] + "  " + i3[2] + "   " + i3[3] + "  " + i3[4] + "   " + i3[5] + "  " + i3[6];
                                    } else if (z.equals("3") && p.equals("1")) {
                                        displayRows[sdt][3] = i3[0] + "  " + i3[1] + "   " + i3[2] + "  " + i3[3] + "   " + i3[4] + "  " + i3[5] + "         ";
                                    } else if (z.equals("4") && p.equals("1")) {
                                        displayRows[sdt][4] = i3[0] + "  " + i3[1] + "   " + i3[2] + "  " + i3[3] + "   " + i3[4] + "             ";
                                    } else if (z.equals("4") && p.equals("2")) {
                                        displayRows[sdt][5] = "    " + i3[0] + "   " + i3[1] + "  " + i3[2] + "   " + i3[3] + "  " + i3[4] + "         ";
                                    } else if (z.equals("5") && p.equals("1")) {
                                        displayRows[sdt][6] = i3[0] + "  " + i3[1] + "   " + i3[2] + "  " + i3[3] + "                  ";
                                    } else if (z.equals("5") && p.equals("2")) {
                                        displayRows[sdt][7] = "         " + i3[0] + "  " + i3[1] + "   " + i3[2] + "  " + i3[3] + "         ";
                                    } else if (z.equals("6") && p.equals("1")) {
                                        displayRows[sdt][8] = i3[0] + "  " + i3[1] + "   " + i3[2] + "                      ";
                                    } else if (z.equals("6") && p.equals("2")) {
                                        displayRows[sdt][9] = "             " + i3[0] + "   " + i3[1] + "  " + i3[2] + "         ";
                                    } else if (z.equals("7") && p.equals("1")) {
                                        displayRows[sdt][10] = i3[0] + "  " + i3[1] + "                           ";
                                    } else if (z.equals("7") && p.equals("2")) {
                                        displayRows[sdt][11] = "                  " + i3[0] + "  " + i3[1] + "         ";
                                    } else if (z.equals("7") && p.equals("3")) {
                                        displayRows[sdt][12] = "         " + i3[0] + "  " + i3[1] + "                  ";
                                    }
                                }
                            } catch (Exception ex) {
                            }

                        }

                        // Built only when the first value exists; six values are joined by single
                        // spaces and the seventh follows after four spaces.
                        if (tmpS6[0] != null && tmpS6[0].length() > 0) {
                            formattedLine[sdt] = tmpS6[0] + " " + tmpS6[1] + " " + tmpS6[2] + " " + tmpS6[3] + " " + tmpS6[4] + " " + tmpS6[5] + "    " + tmpS6[6];
                        }

                        // All three rows are built only when the first "G" value exists, and each
                        // is six values joined by single spaces.
                        if (tmpCacheStrings[0][0] != null && tmpCacheStrings[0][0].length() > 0) {
                            formattedRows[sdt][0] = tmpCacheStrings[0][0] + " " + tmpCacheStrings[0][1] + " " + tmpCacheStrings[0][2] + " " + tmpCacheStrings[0][3] + " " + tmpCacheStrings[0][4] + " " + tmpCacheStrings[0][5];
                            formattedRows[sdt][1] = tmpCacheStrings[1][0] + " " + tmpCacheStrings[1][1] + " " + tmpCacheStrings[1][2] + " " + tmpCacheStrings[1][3] + " " + tmpCacheStrings[1][4] + " " + tmpCacheStrings[1][5];
                            formattedRows[sdt][2] = tmpCacheStrings[2][0] + " " + tmpCacheStrings[2][1] + " " + tmpCacheStrings[2][2] + " " + tmpCacheStrings[2][3] + " " + tmpCacheStrings[2][4] + " " + tmpCacheStrings[2][5];
                        }

                        // sort the result queue in descending order
                        if (resultQueue[sdt].length() > 0) {

                            try {
                                // Every piece must parse as an integer; if one fails, the stack
                                // trace is printed and resultQueue keeps its unsorted form.
                                String[] qArray = resultQueue[sdt].split(";");
                                int[] qNums = new int[qArray.length];

                                for (int m = 0; m < qArray.length; m++) {
                                    qNums[m] = Integer.valueOf(qArray[m]).intValue();
                                }

                                Arrays.sort(qNums);

                                String newStr = "";
                                // Walking the ascending sort backwards gives descending order, so
                                // "3;16;5;" becomes "16;5;3;". queueParts is not re-split here and
                                // keeps the order in which positions were appended.
                                for (int n = qNums.length - 1; n >= 0; n--) {
                                    newStr = newStr + qNums[n] + ";";
                                }
                                resultQueue[sdt] = newStr;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // is live result?
                        if (numberSlots[sdt][0] != null && numberSlots[sdt][0].length() >= 3 && resultQueue[sdt].length() <= 0) {
                            resultLive[sdt] = false;
                        } else {
                            resultLive[sdt] = true;
                        }

                        // Set only after the element was fully processed; an element that failed
                        // earlier leaves its slot unmarked, so the pass below clears it.
                        respondedFlags[sdt] = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Slots this reply did not fill are emptied and marked live, and their queueParts gets
            // a single "" element instead of null.
            for (int ii = 0; ii < 7; ii++) {
                if (!respondedFlags[ii]) {
                    resultLive[ii] = true;
                    resultQueue[ii] = "";
                    for (int j = 0; j < 26; j++) {
                        DrawState.numberSlots[ii][j] = "";
                        DrawState.numberHit[ii][j] = false;
                        DrawState.numberDrawn[ii][j] = false;
                        DrawState.numberCounts[ii][j] = 0;
                    }
                    for (int j = 0; j < 3; j++) {
                        DrawState.prizeSlots[ii][j] = "";
                        DrawState.formattedRows[ii][j] = "";
                    }
                    for (int j = 0; j < 6; j++) {
                        DrawState.countSlots[ii][j] = "";
                    }
                    for (int j = 0; j < 9; j++) {
                        DrawState.extraSlots[ii][j] = "";
                    }
                    for (int j = 0; j < 13; j++) {
                        DrawState.displayRows[ii][j] = "";
                    }
                    DrawState.resultLabelA[ii] = "";
                    DrawState.formattedLine[ii] = "";

                    queueParts[ii] = new String[1];
                    queueParts[ii][0] = "";
                }
            }

            // Reached for any reply carrying "draw4d", even an empty array, so from then on new
            // positions are queued instead of shown at once.
            DrawState.liveMode = false;
        }


        try {
            // The refresh runs after every path except a JSON failure at the top; its exceptions
            // are printed and do not escape.
            mainActivity.refreshView(mainActivity.currentView,
                    mainActivity.selectedSlot);
        } catch (Exception ex3) { ex3.printStackTrace();}

    }

    /**
     * Initialize DrawState variables from JSON result.
     *
     * @param jString JSON result
     */
    public static void parseDateList(String jString) {

        // Replaces all three date arrays with new ones sized to the reply's list; a reply without
        // "result" leaves the previous arrays in place.
        try {

            JSONObject object = new JSONObject(jString);

            if (object.has("result")) {

                JSONObject result = object.getJSONObject("result");

                JSONArray dateLists = result.getJSONArray("datelist");
                drawDates = new String[dateLists.length()];
                formattedDates = new String[dateLists.length()];
                compValues = new int[dateLists.length()];

                for (int i = 0; i < dateLists.length(); i++) {

                    JSONObject jobject = dateLists.optJSONObject(i);
                    // Non-object elements leave drawDates and formattedDates null at that index
                    // and compValues at its default 0.
                    if (jobject != null) {
                        drawDates[i] = getStringOrEmpty(jobject, "date");
                        formattedDates[i] = formatDate(drawDates[i], 0);
                        if (getStringOrEmpty(jobject, "comp").length() > 0) {
                            // A non-numeric comp throws here and ends the loop through the outer
                            // catch, leaving later entries null or 0 in the new arrays.
                            compValues[i] = Integer.valueOf(getStringOrEmpty(jobject, "comp")).intValue();
                        } else {
                            compValues[i] = 0;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void parseServerConfig(String jstring) {

        // Starts true and is cleared when the announcement key is not newer or when visitUrl
        // contains a particular host string.
        boolean showAlertMessage = true;

        try {

            JSONObject object = new JSONObject(jstring);

            // app config
            if (object.has("url")) {

                JSONObject jobject1 = object.getJSONObject("url");

                String jLive = getStringOrEmpty(jobject1, "jLive");
                String jHistory = getStringOrEmpty(jobject1, "jHistory");
                String jNoti = getStringOrEmpty(jobject1, "jNoti");
                String jDateList = getStringOrEmpty(jobject1, "jDateList");

                if (jLive.length() > 0) {
                    liveUrl = jLive;
                    // apply writes in the background, so the new value is in memory immediately
                    // but may reach disk later.
                    DrawState.prefs.edit().putString("url1", liveUrl).apply();
                }

                if (jHistory.length() > 0) {
                    historyUrl = jHistory;
                    DrawState.prefs.edit().putString("url2",
                            historyUrl).apply();
                }

                if (jNoti.length() > 0) {
                    notiUrl = jNoti;
                    DrawState.prefs.edit().putString("url3", notiUrl).apply();
                }

                if (jDateList.length() > 0) {
                    dateListUrl = jDateList;
                    DrawState.prefs.edit().putString("url4",
                            dateListUrl).apply();
                }
            }

            // global settings
            if (object.has("set")) {
                JSONObject jobject1 = object.getJSONObject("set");

                String sliveOn = getStringOrEmpty(jobject1, "liveOn");
                String srefreshLive = getStringOrEmpty(jobject1, "refreshLive");
                String srefreshOff = getStringOrEmpty(jobject1, "refreshOff");
                String sregToDate = getStringOrEmpty(jobject1, "regTodate");

                String urlVisit = getStringOrEmpty(jobject1, "urlVisit");
                String urlDownload = getStringOrEmpty(jobject1, "urlDownload");
                String urlEmail = getStringOrEmpty(jobject1, "urlEmail");
                String urlReview = getStringOrEmpty(jobject1, "urlReview");
                String analyticIdS = getStringOrEmpty(jobject1, "analyticId");

                String annoucKey = getStringOrEmpty(jobject1, "annouceKey");
                String annoucMsg = getStringOrEmpty(jobject1, "annouceMsg");
                String annoucUrl = getStringOrEmpty(jobject1, "annouceUrl");

                String sadsType = getStringOrEmpty(jobject1, "adsType");
                String sadsAndroid = getStringOrEmpty(jobject1, "adsAndroid");

                // A non-numeric value throws here and skips everything after it in this method,
                // including ads, the announcement and the "info" block.
                if (sliveOn.length() > 0) {
                    liveOn = Integer.valueOf(sliveOn).intValue();
                }

                if (srefreshLive.length() > 0) {
                    refreshLive = Integer.valueOf(srefreshLive).intValue();
                }

                if (srefreshOff.length() > 0) {
                    refreshOff = Integer.valueOf(srefreshOff).intValue();
                }

                if (sregToDate.length() > 0) {
                    regToDate = sregToDate;
                }

                if (urlVisit.length() > 0) {
                    visitUrl = urlVisit;
                }

                if (urlDownload.length() > 0) {
                    downloadUrl = urlDownload;
                }

                if (urlEmail.length() > 0) {
                    emailUrl = urlEmail;
                }

                if (urlReview.length() > 0) {
                    reviewUrl = urlReview;
                }

                if (analyticIdS.length() > 0) {
                    analyticsId = analyticIdS;
                }

                if (annoucKey.length() > 0) {
                    announceKey = annoucKey;
                }

                if (annoucMsg.length() > 0) {
                    announceMsg = annoucMsg;
                }

                if (annoucUrl.length() > 0) {
                    announceUrl = annoucUrl;
                }

                if (sadsType.length() > 0) {
                    adsType = sadsType;
                }

                if (sadsAndroid.length() > 0) {
                    adsAndroid = sadsAndroid;
                }

                // ads
                if (!adsRegistered) {
                    mainActivity.loadAd(sadsAndroid);
                    adsRegistered = true;
                }

                // parse announcement
                if (announceKey.length() > 0) {
                    try {
                        // An empty stored index counts as "0", so any positive key is treated as
                        // new.
                        if (announceIndex.length() <= 0) {
                            announceIndex = "0";
                        }

                        if (Integer.valueOf(announceIndex).intValue() < Integer.valueOf(announceKey).intValue()) {
                            // update prefs
                            announceIndex = announceKey;

                            // The index is still advanced and saved in this case, so the same
                            // announcement is not offered again.
                            if (visitUrl != null && visitUrl.length() > 0) {
                                if (visitUrl.contains("live4d.sg")) {
                                    showAlertMessage = false;
                                }
                            }

                            // save last announcement index
                            try {
                                DrawState.prefs.edit().putString("pref_i_ann", announceIndex).apply();
                            } catch (Exception ex2) {
                            }

                        } else {
                            // no need show alert message
                            showAlertMessage = false;
                        }

                        // show announcement
                        if (showAlertMessage) {
                            mainActivity.showAlert(announceMsg, announceUrl, "");
                        }
                    } catch (Exception ex) {
                    }
                }// end of announce

            }// if has set

            // app cache keys
            if (object.has("info")) {
                // The "info" block can update the notification flags and the cache date
                // independently of the other blocks.
                JSONObject infoObject = object.getJSONObject("info");

                String icd = getStringOrEmpty(infoObject, "icd");

                String tokenOn = getStringOrEmpty(infoObject, "tokenOn");
                if (tokenOn.length() > 0) {
                    // This call is outside the inner try, so a non-numeric "tokenOn" skips the
                    // cache date below through the outer catch.
                    applyNotifPrefs(tokenOn);
                }
                try {
                    // is cache date found?
                    if (icd.length() > 0) {
                        // update prefs
                        cacheDate = icd;
                        DrawState.prefs.edit().putString("pref_i_cdt",
                                cacheDate).apply();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Retrieves data string from JSON object.
     *
     * @param jobject JSON object
     * @param key     Key
     * @return Value
     */
    public static String getStringOrEmpty(JSONObject jobject, String key) {
        // Always returns a string, never null: a null object, a missing key or a value getString
        // cannot return all give "".
        String value = "";

        if (jobject != null) {
            if (jobject.has(key)) {
                try {
                    value = jobject.getString(key);
                } catch (JSONException ex) {
                    value = "";
                }
            }
        }

        return value;
    }

    /**
     * Generates request strings to be sent to the server.
     *
     * @return Request strings
     */
    public static String buildRequestQuery() {

        // Parameters are joined in a fixed order; call generateToken first if "sec" should carry a
        // fresh token, and note that the string is stored in requestQuery as well as returned.
        DrawState.requestQuery = "ver=" + DrawState.appVersion + "&muid="
                + DrawState.userId + "&ide=" + DrawState.platform + "&cdt="
                + DrawState.cacheDate + "&rdt=" + DrawState.resultDate
                + "&ann=" + announceIndex + "&sec=" + DrawState.securityToken;

        return requestQuery;
    }

    /**
     * Builds the security token from the registration date and the user id.
     */
    public static void generateToken() {
        // Builds a six-character token: "1", one character of userId, the random number as two
        // digits, and two more userId characters. For userId "ABCDEF", random 8 and date digits
        // 1234: head index 8 % 6 = 2 gives "C", trailer index 6 - 3 = 3 gives "D", middle index
        // (1234 % 8) % 6 = 2 mapped to 6 - 3 = 3 gives "D", so the token is "1C08DD".
        if (regToDate != null && userId != null) {

            try {
                // Characters 4 to 7 of regToDate; fewer than eight characters or non-digits throw,
                // the catch swallows it and securityToken keeps its previous value.
                String time = regToDate.substring(4, 8);

                Random rand = new SecureRandom();
                // nextInt(99) returns 0 to 98, so randomNumber is 1 to 99 and is never zero as a
                // divisor.
                int randomNumber = rand.nextInt((99 - 1) + 1) + 1;

                // An empty userId makes this modulo throw ArithmeticException, which is swallowed
                // like the other failures.
                int headRand = randomNumber % userId.length();
                int lastRand = Integer.valueOf(time).intValue() % randomNumber % userId.length();

                String header = userId.substring(headRand, headRand + 1);
                // Mirrors the head position from the end of userId: index length - 1 - headRand.
                String trailer = userId.substring(userId.length() - (headRand + 1), userId.length() - headRand);
                // Also counted from the end, at index length - 1 - lastRand, where lastRand is the
                // date digits modulo the random number and then modulo the userId length.
                String midstr = userId.substring(userId.length() - (lastRand + 1), userId.length() - lastRand);

                String randomNumberstr = String.valueOf(randomNumber);

                // Pads single-digit numbers so the random part always takes exactly two
                // characters.
                if (randomNumberstr.length() < 2) {
                    randomNumberstr = "0" + randomNumberstr;
                }

                securityToken = "1" + header + randomNumberstr + midstr + trailer;

            } catch (Exception ex) {
            }

        }

    }

    /**
     * Create a Bitmap object from a drawable.
     *
     * @param drawable Drawable
     * @param w     Desired width in pixels
     * @param h     Desired height in pixels
     * @param conf Bitmap.Config type
     * @return   mutable bitmap
     */
    public static Bitmap drawableToBitmap(int w, int h, Drawable drawable, Bitmap.Config conf) {
        // The bitmap is exactly w by h, and the drawable's bounds are set to the same size so it
        // is scaled to fill it; this changes the bounds of the drawable passed in.
        Bitmap bitmap = Bitmap.createBitmap(w, h, conf);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Converts dp to px
     *
     * @param dp Value in dp
     * @return Value in pixels
     */
    public static int dpToPx(int dp) {
        // Needs mainActivity to be set, since the density is read from its resources.
        DisplayMetrics displayMetrics = mainActivity.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Converts date strings
     *
     * @param ymd YYYYMMDD format
     * @param mode 0: date with weekday, 1: date, 2: weekday, 3: weekday with short date
     * @return Formatted date string, empty if ymd is not 8 characters long
     */
    public static String formatDate(String ymd, int mode) {

        String dateStr = "";
        // Index 0 is empty because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        String[] weekday = new String[] { "", "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

        // Any other length returns "" for every mode; a null ymd throws NullPointerException here.
        if (ymd.length() == 8) {
            String mstr = ymd.substring(4, 6);
            String dstr = ymd.substring(6, 8);
            String ystr = ymd.substring(0, 4);

            // Calendar months count from 0, so "01" becomes 0.
            int monthInt = Integer.valueOf(mstr).intValue() - 1;

            int dayInt = Integer.valueOf(dstr).intValue();
            int yearInt = Integer.valueOf(ystr).intValue();

            Calendar ca1 = Calendar.getInstance();
            // clear() zeroes the time fields, so only year, month and day come from the input and
            // the time of day is midnight.
            ca1.clear();
            ca1.set(yearInt, monthInt, dayInt);

            String weekdayName = weekday[ca1.get(Calendar.DAY_OF_WEEK)];
            if (mode == 0) {
                // SimpleDateFormat uses the device's default locale for month names, while the
                // weekday names come from the fixed array above.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                dateStr = sdf.format(ca1.getTime()) + " (" + weekdayName + ")";
            } else if (mode == 1) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                dateStr = sdf.format(ca1.getTime());
            } else if (mode == 2) {
                dateStr = weekdayName;
            } else if (mode == 3) {
                // Two single quotes give a literal apostrophe, so mode 3 yields the weekday, a
                // comma, the two-digit day, the month abbreviation, an apostrophe and the
                // two-digit year; any mode other than 0 to 3 returns "".
                SimpleDateFormat sdf = new SimpleDateFormat(", dd MMM ''yy");
                dateStr = weekdayName + sdf.format(ca1.getTime());
            }

        }

        return dateStr;
    }

    /**
     * Loads and plays the sound sets.
     */
    public static class SoundPlayer {

        /**
         * Created in init; loadSound, loadSoundSet and playSound all use it, so init must run
         * first.
         */
        private SoundPool soundPool;
        /**
         * Maps a slot key to the id SoundPool returned; set n uses keys 20n to 20n + 14, so set 2
         * slot 3 is key 43.
         */
        private HashMap<Integer, Integer> sounds;
        private AudioManager audioManager;
        /**
         * Kept from init because SoundPool.load needs a context to read resource sounds.
         */
        private Context context;

        /**
         * Reloading an index replaces its map entry with the newer SoundPool id.
         */
        public void loadSound(int index, int soundFileId) {
            int soundId = soundPool.load(context, soundFileId, 1);
            sounds.put(index, soundId);
        }

        /**
         * Must run before loadSoundSet or playSound. soundType and selectedSoundType both start
         * from "pref_sound", defaulting to 0. A non-numeric preference throws
         * NumberFormatException.
         */
        public void init(Context context) {
            this.context = context;
            // Allows up to 14 sounds at once on the music stream.
            soundPool = new SoundPool(14, AudioManager.STREAM_MUSIC, 0);
            sounds = new HashMap<>();
            String soundTypeStr;
            audioManager = (AudioManager) this.context
                    .getSystemService(Context.AUDIO_SERVICE);
            soundTypeStr = DrawState.prefs.getString("pref_sound", "0");
            // A stored preference that is not an integer throws NumberFormatException here.
            soundType = selectedSoundType = Integer.parseInt(soundTypeStr);

        }

        /**
         * Makes set n the current one and loads it.
         */
        public void selectSound(int n) {
            // Changes only soundType, not selectedSoundType, then loads the new set on a
            // background thread.
            soundType = n;
            loadSoundSet(0);
        }

        /**
         * which 0 loads only the current set and which 1 loads every other set; any other value
         * starts a thread that loads nothing. Each call starts its own thread, and soundType is
         * read when the thread runs, not when the call is made.
         */
        public void loadSoundSet(final int which) {
            // a thread to load the sounds
            Thread loadSoundThread = new Thread() {
                @Override
                public void run() {
                    // load only the selected set
                    if (which == 0) {
                        if (soundType == 0) {
                            loadSound(0, SoundResources.set0Slot0);
                            loadSound(1, SoundResources.set0Slot1);
                            loadSound(2, SoundResources.set0Slot2);
                            loadSound(3, SoundResources.set0Slot3);
                            loadSound(4, SoundResources.set0Slot4);
                            loadSound(5, SoundResources.set0Slot5);
                            loadSound(6, SoundResources.set0Slot6);
                            loadSound(7, SoundResources.set0Slot7);
                            loadSound(8, SoundResources.set0Slot8);
                            loadSound(9, SoundResources.set0Slot9);
                            loadSound(10, SoundResources.set0Slot10);
                            loadSound(11, SoundResources.set0Slot11);
                            loadSound(12, SoundResources.set0Slot12);
                            loadSound(13, SoundResources.set0Slot13);
                            loadSound(14, SoundResources.set0Slot14);
                        } else if (soundType == 1) {
                            loadSound(20, SoundResources.set1Slot0);
                            loadSound(21, SoundResources.set1Slot1);
                            loadSound(22, SoundResources.set1Slot2);
                            loadSound(23, SoundResources.set1Slot3);
                            loadSound(24, SoundResources.set1Slot4);
                            loadSound(25, SoundResources.set1Slot5);
                            loadSound(26, SoundResources.set1Slot6);
                            loadSound(27, SoundResources.set1Slot7);
                            loadSound(28, SoundResources.set1Slot8);
                            loadSound(29, SoundResources.set1Slot9);
                            loadSound(30, SoundResources.set1Slot10);
                            loadSound(31, SoundResources.set1Slot11);
                            loadSound(32, SoundResources.set1Slot12);
                            loadSound(33, SoundResources.set1Slot13);
                            loadSound(34, SoundResources.set1Slot14);

                        } else if (soundType == 2) {
                            loadSound(40, SoundResources.set2Slot0);
                            loadSound(41, SoundResources.set2Slot1);
                            loadSound(42, SoundResources.set2Slot2);
                            loadSound(43, SoundResources.set2Slot3);
                            loadSound(44, SoundResources.set2Slot4);
                            loadSound(45, SoundResources.set2Slot5);
                            loadSound(46, SoundResources.set2Slot6);
                            loadSound(47, SoundResources.set2Slot7);
                            loadSound(48, SoundResources.set2Slot8);
                            loadSound(49, SoundResources.set2Slot9);
                            loadSound(50, SoundResources.set2Slot10);
                            loadSound(51, SoundResources.set2Slot11);
                            loadSound(52, SoundResources.set2Slot12);
                            loadSound(53, SoundResources.set2Slot13);
                            loadSound(54, SoundResources.set2Slot14);
                        } else if (soundType == 3) {
                            loadSound(60, SoundResources.set3Slot0);
                            loadSound(61, SoundResources.set3Slot1);
                            loadSound(62, SoundResources.set3Slot2);
                            loadSound(63, SoundResources.set3Slot3);
                            loadSound(64, SoundResources.set3Slot4);
                            loadSound(65, SoundResources.set3Slot5);
                            loadSound(66, SoundResources.set3Slot6);
                            loadSound(67, SoundResources.set3Slot7);
                            loadSound(68, SoundResources.set3Slot8);
                            loadSound(69, SoundResources.set3Slot9);
                            loadSound(70, SoundResources.set3Slot10);
                            loadSound(71, SoundResources.set3Slot11);
                            loadSound(72, SoundResources.set3Slot12);
                            loadSound(73, SoundResources.set3Slot13);
                            loadSound(74, SoundResources.set3Slot14);
                        } else if(soundType == 4){
                            loadSound(80,SoundResources.set4Slot0); loadSound(81,SoundResources.set4Slot1); loadSound(82,SoundResources.set4Slot2); loadSound(83,SoundResources.set4Slot3); loadSound(84,SoundResources.set4Slot4);
                            loadSound(85,SoundResources.set4Slot5); loadSound(86,SoundResources.set4Slot6); loadSound(87,SoundResources.set4Slot7); loadSound(88,SoundResources.set4Slot8); loadSound(89,SoundResources.set4Slot9);
                            loadSound(90,SoundResources.set4Slot10); loadSound(91,SoundResources.set4Slot11); loadSound(92,SoundResources.set4Slot12); loadSound(93,SoundResources.set4Slot13); loadSound(94,SoundResources.set4Slot14);
                        }
                    }// end of load

                    // load all other sets
                    else if (which == 1) {
                        // Each block skips the current set, which which 0 is expected to load.
                        if (soundType != 0) {
                            loadSound(0, SoundResources.set0Slot0);
                            loadSound(1, SoundResources.set0Slot1);
                            loadSound(2, SoundResources.set0Slot2);
                            loadSound(3, SoundResources.set0Slot3);
                            loadSound(4, SoundResources.set0Slot4);
                            loadSound(5, SoundResources.set0Slot5);
                            loadSound(6, SoundResources.set0Slot6);
                            loadSound(7, SoundResources.set0Slot7);
                            loadSound(8, SoundResources.set0Slot8);
                            loadSound(9, SoundResources.set0Slot9);
                            loadSound(10, SoundResources.set0Slot10);
                            loadSound(11, SoundResources.set0Slot11);
                            loadSound(12, SoundResources.set0Slot12);
                            loadSound(13, SoundResources.set0Slot13);
                            loadSound(14, SoundResources.set0Slot14);
                        }

                        if (soundType != 1) {
                            loadSound(20, SoundResources.set1Slot0);
                            loadSound(21, SoundResources.set1Slot1);
                            loadSound(22, SoundResources.set1Slot2);
                            loadSound(23, SoundResources.set1Slot3);
                            loadSound(24, SoundResources.set1Slot4);
                            loadSound(25, SoundResources.set1Slot5);
                            loadSound(26, SoundResources.set1Slot6);
                            loadSound(27, SoundResources.set1Slot7);
                            loadSound(28, SoundResources.set1Slot8);
                            loadSound(29, SoundResources.set1Slot9);
                            loadSound(30, SoundResources.set1Slot10);
                            loadSound(31, SoundResources.set1Slot11);
                            loadSound(32, SoundResources.set1Slot12);
                            loadSound(33, SoundResources.set1Slot13);
                            loadSound(34, SoundResources.set1Slot14);

                        }

                        if (soundType != 2) {
                            loadSound(40, SoundResources.set2Slot0);
                            loadSound(41, SoundResources.set2Slot1);
                            loadSound(42, SoundResources.set2Slot2);
                            loadSound(43, SoundResources.set2Slot3);
                            loadSound(44, SoundResources.set2Slot4);
                            loadSound(45, SoundResources.set2Slot5);
                            loadSound(46, SoundResources.set2Slot6);
                            loadSound(47, SoundResources.set2Slot7);
                            loadSound(48, SoundResources.set2Slot8);
                            loadSound(49, SoundResources.set2Slot9);
                            loadSound(50, SoundResources.set2Slot10);
                            loadSound(51, SoundResources.set2Slot11);
                            loadSound(52, SoundResources.set2Slot12);
                            loadSound(53, SoundResources.set2Slot13);
                            loadSound(54, SoundResources.set2Slot14);
                        }

                        if (soundType != 3) {
                            loadSound(60, SoundResources.set3Slot0);
                            loadSound(61, SoundResources.set3Slot1);
                            loadSound(62, SoundResources.set3Slot2);
                            loadSound(63, SoundResources.set3Slot3);
                            loadSound(64, SoundResources.set3Slot4);
                            loadSound(65, SoundResources.set3Slot5);
                            loadSound(66, SoundResources.set3Slot6);
                            loadSound(67, SoundResources.set3Slot7);
                            loadSound(68, SoundResources.set3Slot8);
                            loadSound(69, SoundResources.set3Slot9);
                            loadSound(70, SoundResources.set3Slot10);
                            loadSound(71, SoundResources.set3Slot11);
                            loadSound(72, SoundResources.set3Slot12);
                            loadSound(73, SoundResources.set3Slot13);
                            loadSound(74, SoundResources.set3Slot14);
                        }

                        if (soundType != 4) {
                            loadSound(80,SoundResources.set4Slot0); loadSound(81,SoundResources.set4Slot1); loadSound(82,SoundResources.set4Slot2); loadSound(83,SoundResources.set4Slot3); loadSound(84,SoundResources.set4Slot4);
                            loadSound(85,SoundResources.set4Slot5); loadSound(86,SoundResources.set4Slot6); loadSound(87,SoundResources.set4Slot7); loadSound(88,SoundResources.set4Slot8); loadSound(89,SoundResources.set4Slot9);
                            loadSound(90,SoundResources.set4Slot10); loadSound(91,SoundResources.set4Slot11); loadSound(92,SoundResources.set4Slot12); loadSound(93,SoundResources.set4Slot13); loadSound(94,SoundResources.set4Slot14);

                        }
                    }
                    // Requests a garbage collection after the loads; the JVM may ignore the
                    // request.
                    System.gc();
                }
            };

            loadSoundThread.start();
        }

        /**
         * index is the slot 0 to 14; soundType 5 plays nothing, and 0 to 4 add an offset of 0, 20,
         * 40, 60 or 80. The key must already be loaded, because a missing key gives null from the
         * map and unboxing it throws.
         */
        public void playSound(int index) {
            if (soundType != 5) {
                int mstreamVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxstreamVolume = audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Float division turns the music stream level into a 0 to 1 volume, so level 7 of
                // 15 plays at about 0.47 on both channels.
                float volume = (float) mstreamVolume / maxstreamVolume;

                if (soundType == 0) {
                    soundPool.play(sounds.get(index), volume,
                            volume, 1, 0, 1f);
                } else if (soundType == 1) {
                    soundPool.play(sounds.get(index + 20),
                            volume, volume, 1, 0, 1f);
                } else if (soundType == 2) {
                    soundPool.play(sounds.get(index + 40),
                            volume, volume, 1, 0, 1f);
                } else if (soundType == 3) {
                    soundPool.play(sounds.get(index + 60),
                            volume, volume, 1, 0, 1f);
                }
                else if (soundType == 4) {
                    soundPool.play(sounds.get(index + 80),
                            volume, volume, 1, 0, 1f);
                }
            }
        }
    } // end of SoundPlayer


}
