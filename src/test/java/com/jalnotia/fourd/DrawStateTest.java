/*
 * Calls DrawState's parsers and helpers directly, with no server. parseDrawResults is fed JSON
 * built by reply(), parseServerConfig is fed small config objects, and generateToken and
 * formatDate are checked against hand-worked values. Results are read back from DrawState's static
 * arrays, flags and prefs.
 */
package com.jalnotia.fourd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the live jobs rest on: parsing draws and server settings, tokens, dates and URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawStateTest {

    @Before
    public void setUp() {
        // DrawState's fields are static, so without this the previous test's draws and flags would
        // carry over.
        AppHost.resetState();
        Robolectric.buildActivity(MainActivity.class).setup();
        DrawState.adsRegistered = true;
    }

    /** A reply with one draw; each entry is "t z p i". */
    static String reply(String comp, String... entries) {
        StringBuilder n = new StringBuilder();
        for (String entry : entries) {
            // Limit -1 keeps empty trailing fields; an entry with fewer than four fields throws
            // ArrayIndexOutOfBoundsException.
            String[] f = entry.split(" ", -1);
            n.append(n.length() > 0 ? "," : "").append("{\"t\":\"").append(f[0]).append("\",\"z\":\"").append(f[1])
                    .append("\",\"p\":\"").append(f[2]).append("\",\"i\":\"").append(f[3]).append("\"}");
        }
        return "{\"result\":{\"draw4d\":[{\"comp\":\"" + comp + "\",\"date\":\"20261216\",\"n\":[" + n + "]}]}}";
    }

    @Test
    public void compLettersPickTheirSlots() {
        String[] comps = { "M", "T", "K", "D", "W", "B", "S" };
        for (int slot = 0; slot < 7; slot++) {
            DrawState.parseDrawResults(reply(comps[slot].toLowerCase(), "4 1 1 1234"));
            assertEquals("1234", DrawState.numberSlots[slot][0]);
            assertEquals("20261216", DrawState.rawDates[slot]);
        }
        // "O" fills slot 6, as "S" does, and its date gives dateLabel1 in formatDate's mode-1
        // form.
        DrawState.parseDrawResults(reply("O", "4 2 1 5678", "L 0 1 7"));
        assertEquals("5678", DrawState.numberSlots[6][1]);
        assertEquals("16 Dec 2026", DrawState.dateLabel1);
        // An unknown letter marks no slot, and the earlier marks are expected to be gone, so each
        // parse starts with every flag cleared.
        DrawState.parseDrawResults(reply("X", "4 1 1 1234"));
        for (int slot = 0; slot < 7; slot++) {
            assertFalse(DrawState.respondedFlags[slot]);
        }
    }

    @Test
    public void specialAndConsolationPositionsShiftWhenZeroIsUsed() {
        DrawState.parseDrawResults(reply("M", "4 S S1 1111", "4 C C1 2222"));
        assertEquals("1111", DrawState.numberSlots[0][3]);
        // Without S0 or C0, S1 sits at index 3, right after the three top prizes, and C1 sits at
        // 16.
        assertEquals("2222", DrawState.numberSlots[0][16]);
        // S0 and C0 after the first entry still shift every number
        DrawState.parseDrawResults(reply("T", "4 S S1 1111", "4 S S0 3333", "4 C C0 4444", "4 C C1 2222"));
        assertEquals("3333", DrawState.numberSlots[1][3]);
        // S0 takes index 3 and pushes S1 to 4; in the same way, C0 takes 16 and pushes C1 to 17.
        assertEquals("1111", DrawState.numberSlots[1][4]);
        assertEquals("4444", DrawState.numberSlots[1][16]);
        assertEquals("2222", DrawState.numberSlots[1][17]);
        // so does an S0 in a later draw whose "n" is shorter than its place in the list
        String first = reply("M", "4 1 1 1234");
        String later = reply("K", "4 S S0 5555");
        // Cutting first's last three characters, "]}}", leaves its draw open inside draw4d, so K's
        // draw follows it after a comma and lands in slot 2.
        DrawState.parseDrawResults(first.substring(0, first.length() - 3) + "," + later.substring(later.indexOf("{\"comp")));
        assertEquals("5555", DrawState.numberSlots[2][3]);
    }

    @Test
    public void specialThatRepeatsATopThreeNumberIsSkipped() {
        DrawState.parseDrawResults(reply("M", "4 1 1 1111", "4 S S1 1111", "4 S S2 2222"));
        // S1 repeats the first prize 1111, so index 3 stays empty, yet S2 still goes to 4: the
        // position follows the S number.
        assertEquals("", DrawState.numberSlots[0][3]);
        assertEquals("2222", DrawState.numberSlots[0][4]);
    }

    @Test
    public void laterNumbersAreQueuedNewestPositionFirstAndKeepTheDrawLive() {
        DrawState.parseDrawResults(reply("M", "4 S S1 1111"));
        assertTrue(DrawState.resultLive[0]);
        DrawState.parseDrawResults(reply("M", "4 S S1 1111", "4 1 1 5555", "4 C C2 6666", "4 S S3 7777"));
        // The three new entries are queued as indexes, highest first: C2 at 17 (16 + 1), S3 at 5
        // (3 + 2), then the first prize at 0.
        assertEquals("17;5;0;", DrawState.resultQueue[0]);
        // Queued numbers aren't counted yet, while S1 at 3, shown since the first reply, counts
        // once.
        assertEquals(0, DrawState.numberCounts[0][17]);
        assertEquals(1, DrawState.numberCounts[0][3]);
        assertTrue(DrawState.resultLive[0]);
        DrawState.resultQueue[0] = "";
        DrawState.parseDrawResults(reply("M", "4 S S1 1111", "4 1 1 5555"));
        // With the queue emptied by hand and nothing new in the reply, the draw is no longer live.
        assertFalse(DrawState.resultLive[0]);
    }

    @Test
    public void drawsWithoutAResponseAreWiped() {
        DrawState.parseDrawResults(reply("M", "4 1 1 1111", "3 0 1 900"));
        DrawState.parseDrawResults(reply("T", "4 1 1 2222"));
        // M is missing from the second reply, so its number and prize are cleared, while
        // resultLive[0] stays true.
        assertEquals("", DrawState.numberSlots[0][0]);
        assertEquals("", DrawState.prizeSlots[0][0]);
        assertTrue(DrawState.resultLive[0]);
        assertTrue(DrawState.respondedFlags[1]);
        // no "result" block: nothing is wiped
        DrawState.parseDrawResults("{}");
        assertEquals("2222", DrawState.numberSlots[1][0]);
    }

    @Test
    public void serverConfigKeepsOldValuesForEmptyOnes() {
        DrawState.parseServerConfig("{\"url\":{\"jLive\":\"http://a/live\",\"jNoti\":\"http://a/noti\"},\"set\":{\"refreshLive\":\"7\",\"liveOn\":\"1\"}}");
        // The empty jLive and refreshLive keep the earlier values, but liveOn "0" is not empty and
        // replaces 1.
        DrawState.parseServerConfig("{\"url\":{\"jLive\":\"\"},\"set\":{\"refreshLive\":\"\",\"liveOn\":\"0\"}}");
        assertEquals("http://a/live", DrawState.liveUrl);
        // The accepted URL is also stored in prefs under url1.
        assertEquals("http://a/live", DrawState.prefs.getString("url1", ""));
        assertEquals(7, DrawState.refreshLive);
        assertEquals(0, DrawState.liveOn);
    }

    @Test
    public void announcementIsShownOnlyForAHigherKey() {
        DrawState.announceIndex = "5";
        DrawState.parseServerConfig("{\"set\":{\"annouceKey\":\"5\",\"annouceMsg\":\"old\"}}");
        assertTrue(LiveTest.announcement() == null);
        // As strings, "12" sorts before "5", yet this announcement is expected to show, and the
        // new key is saved to pref_i_ann.
        DrawState.parseServerConfig("{\"set\":{\"annouceKey\":\"12\",\"annouceMsg\":\"new\"}}");
        assertEquals("12", DrawState.announceIndex);
        assertEquals("12", DrawState.prefs.getString("pref_i_ann", ""));
        assertTrue(LiveTest.announcement() != null);
    }

    @Test
    public void tokenOnSetsTheNotificationFlags() {
        DrawState.parseServerConfig("{\"info\":{\"tokenOn\":\"30\",\"icd\":\"20261201\"}}");
        // tokenOn 30 is expected to set the first three of the seven flags and store them in
        // prefs; icd is kept as pref_i_cdt.
        assertArrayEquals(new boolean[] { true, true, true, false, false, false, false }, DrawState.notifFlags);
        assertTrue(DrawState.prefs.getBoolean("pref_notif3", false));
        assertEquals("20261201", DrawState.prefs.getString("pref_i_cdt", ""));
        DrawState.applyNotifPrefs("1");
        assertFalse(DrawState.prefs.getBoolean("pref_notif1", true));
    }

    @Test
    public void tokenIsBuiltFromTheUserIdAndRegistrationDate() {
        DrawState.userId = "abcdef";
        DrawState.regToDate = "20261216";
        DrawState.generateToken();
        String token = DrawState.securityToken;
        int random = Integer.parseInt(token.substring(2, 4));
        int head = random % 6;
        int last = 1216 % random % 6;
        // Worked case: for random digits 25, head = 25 % 6 = 1 ('b') and last = 1216 % 25 % 6 = 16
        // % 6 = 4, giving "1" + 'b' + "25" + 'b' + 'e' = "1b25be"; 1216 is the last four digits of
        // regToDate.
        assertEquals("1" + "abcdef".charAt(head) + token.substring(2, 4) + "abcdef".charAt(5 - last) + "abcdef".charAt(5 - head), token);
        DrawState.userId = "";
        // An empty userId leaves the previous token in place.
        DrawState.generateToken();
        assertEquals(token, DrawState.securityToken);
    }

    @Test
    public void formatDateModes() {
        // 16 Dec 2026 is a Wednesday; modes 0 to 3 give the full form, the form without the
        // weekday, the weekday alone and a short form, while an unknown mode or a seven-digit date
        // gives "".
        assertEquals("16 Dec 2026 (WED)", DrawState.formatDate("20261216", 0));
        assertEquals("16 Dec 2026", DrawState.formatDate("20261216", 1));
        assertEquals("WED", DrawState.formatDate("20261216", 2));
        assertEquals("WED, 16 Dec '26", DrawState.formatDate("20261216", 3));
        assertEquals("", DrawState.formatDate("20261216", 4));
        assertEquals("", DrawState.formatDate("2026121", 0));
    }
}
