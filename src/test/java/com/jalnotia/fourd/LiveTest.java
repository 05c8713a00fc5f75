/*
 * Drives MainActivity end to end against local HTTP servers reached through the JVM's
 * http.proxyHost setting, so every host the app asks for lands on the test server. Most tests
 * write the server's data file from SETTINGS lines and draw() lines, launch the activity with the
 * phone permission granted, and wait until drawDates is set. They then read the views, DrawState
 * and prefs. Polling and the digit reveal run on the paused main looper's clock, which idleFor
 * advances, so their timings are exact instead of waited out. HostedTest waits for counted
 * requests and stops the host; the recorder has its own teardown here.
 */
package com.jalnotia.fourd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import resources.SoundResources;

import net.FetchTask;

/**
 * Jobs 1 to 4, 7 and 8: from the start to the live overview, date list, polling and reveal,
 * announcement and banner.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest extends HostedTest {
    /**
     * A second server, started only by the fallback test, that records each host and path asked
     * for instead of serving results.
     */
    private HttpServer recorder;

    @After
    public void stopRecorder() {
        // Outstanding requests are waited for first so none is left hitting a stopped server, and
        // the proxy properties are cleared so later tests don't route to its closed port.
        if (recorder != null) {
            AppHost.awaitRequests();
            recorder.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Draw entries of comp on date: the top three, then specials S1, S2, ... */
    static String draw(String date, String comp, String... numbers) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < numbers.length; k++) {
            // For k = 0 to 2 the position is "k+1 k+1", one of the three top prizes; from the
            // fourth number on it is "S S1", "S S2" and so on, so a fourth number 4444 gives the
            // line "20261216 M 4 S S1 4444".
            String zp = k < 3 ? (k + 1) + " " + (k + 1) : "S S" + (k - 2);
            sb.append(date).append(' ').append(comp).append(" 4 ").append(zp).append(' ').append(numbers[k]).append('\n');
        }
        return sb.toString();
    }

    private static void defaultScreen(String value) {
        // Written to the default shared preferences before launch, so the value is in place when
        // the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_defscreen", value).commit();
    }

    @Test
    public void grantSendsFirstRequestToAnAlphaHostAndFillsTheOverview() throws Exception {
        host = new AppHost(AppHost.SETTINGS + draw("20261216", "M", "1111", "2222", "3333")
                + draw("20261216", "T", "4444", "5555", "6666"));
        defaultScreen("7");
        MainActivity activity = AppHost.launch(new Intent()).get();
        AppHost.await(() -> DrawState.drawDates != null);
        // The alpha host is either 1 or 2, which varies, so the pattern accepts both.
        assertTrue(DrawState.liveUrl.matches("http://alpha[12]\\.results\\.example/api/live"));
        // The user id is the device id AppHost.grant gave the TelephonyManager shadow.
        assertEquals("356938035643809", DrawState.userId);
        assertEquals("16 Dec 2026 (WED)", activity.titleText.getText().toString());
        assertEquals("2222", activity.numberViews[0][1].getText().toString());
        assertEquals("2nd Prize", activity.numberDescViews[0][1].getText().toString());
        assertEquals("4444", activity.numberViews[1][0].getText().toString());
        assertEquals(View.VISIBLE, activity.mainPanel.getVisibility());
        // liveOn 1: draws without a response are dimmed
        assertEquals(1.0f, activity.slotButtons[1].getAlpha(), 0f);
        // Slot 2 (K) has no draw in the data and shows at 0.2, while slot 1 (T), which has one,
        // stays at 1.0.
        assertEquals(0.2f, activity.slotButtons[2].getAlpha(), 0f);
    }

    @Test
    public void denialClosesTheApp() {
        AppHost.resetState();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_PHONE_STATE },
                new int[] { PackageManager.PERMISSION_DENIED });
        // The activity is built without AppHost.grant, so denial arrives before any fetch task is
        // stored.
        assertTrue(activity.isFinishing());
        assertNull(MainActivity.fetchTask);
    }

    /** A server that answers 404 to the alpha hosts and a config reply to any other host. */
    private List<String> startRecorder() throws Exception {
        List<String> hosts = new CopyOnWriteArrayList<>();
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            // Through the proxy, the Host header still names the host the app aimed at, so it
            // shows which server each request was meant for.
            String hostName = exchange.getRequestHeaders().getFirst("Host");
            hosts.add(hostName + exchange.getRequestURI().getPath());
            byte[] body = ("{\"url\":{\"jDateList\":\"http://" + hostName + "/api/datelist\"},"
                    + "\"set\":{\"regTodate\":\"20261216\"}}").getBytes(StandardCharsets.UTF_8);
            // results.example hosts get 404 with no body (length -1), which forces the fallback;
            // any other host gets 200 and a config whose jDateList points back to that same host.
            if (hostName.endsWith("results.example")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        recorder.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(recorder.getAddress().getPort()));
        return hosts;
    }

    @Test
    public void failedRequestRetriesTheOtherAlphaHostThenFallsBackOnce() throws Exception {
        List<String> hosts = startRecorder();
        AppHost.resetState();
        AppHost.launch(new Intent());
        // Three requests are expected: one alpha host, the other alpha host, then the same alpha
        // number on draws.example.
        AppHost.await(() -> hosts.size() >= 3);
        String first = hosts.get(0);
        // Which alpha is asked first varies, so the expected retry host is derived from the first
        // one.
        String other = first.startsWith("alpha1") ? "alpha2" : "alpha1";
        assertEquals(other + ".results.example/api/all4dOld/first", hosts.get(1));
        assertEquals(other + ".draws.example/api/all4dOld/first", hosts.get(2));
        // a second empty reply sends nothing more
        FetchTask task = new FetchTask(99);
        task.execute(new String[] { "http://alpha1.results.example/api/live" });
        AppHost.await(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(1, hosts.stream().filter(h -> h.contains("draws.example/api/all4dOld")).count());
        assertEquals(2, hosts.stream().filter(h -> h.endsWith("/api/live")).count());
    }

    @Test
    public void dateListFollowsTheFirstReplyAndGetCompOpensThatDraw() throws Exception {
        host = new AppHost(AppHost.SETTINGS + draw("20261216", "M", "1111", "2222", "3333")
                + draw("20261216", "T", "4444", "5555", "6666") + draw("20261213", "S", "7777", "8888", "9999"));
        // getComp "2" is expected to open slot 1 (T) at start, in view 2 with its scroll panel
        // showing T's numbers.
        MainActivity activity = AppHost.launch(new Intent().putExtra("getComp", "2")).get();
        AppHost.await(() -> DrawState.drawDates != null);
        assertEquals("20261216", DrawState.drawDates[0]);
        assertEquals(5 * 7, DrawState.compValues[0]);
        // Dates come newest first, and the second is the S draw's date.
        assertEquals("20261213", DrawState.drawDates[1]);
        assertEquals(1, activity.selectedSlot);
        assertEquals(2, activity.currentView);
        assertEquals(View.VISIBLE, activity.mainScroll.getVisibility());
        assertEquals("5555", activity.headerNumbers[1].getText().toString());
    }

    @Test
    public void pollBringsANewNumberThatIsRevealedDigitByDigitWithSound() throws Exception {
        // Only a special is drawn at first, which leaves M live, so the activity keeps polling.
        String base = AppHost.SETTINGS + "20261216 M 4 S S1 1234\n";
        host = new AppHost(base);
        defaultScreen("7");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_sndon1", true).commit();
        MainActivity activity = AppHost.launch(new Intent()).get();
        AppHost.await(() -> DrawState.drawDates != null);
        assertTrue(DrawState.resultLive[0]);
        // The first prize is written only after launch, so it can only arrive through a poll.
        host.write(base + "20261216 M 4 1 1 4729\n");
        FetchTask before = MainActivity.fetchTask;
        // Thirty simulated seconds is well past the refreshLive of 10 in SETTINGS, so a new
        // FetchTask replaces the one from launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        FetchTask firstPoll = MainActivity.fetchTask;
        assertNotEquals(before, firstPoll);
        AppHost.await(() -> activity.ticks[0] > 0);
        // queued: the overview holds the new number back
        assertEquals("1234", activity.numberViews[0][0].getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // 9779 is a rolling frame, not the new number; the earlier 1234 now shows in the second
        // view.
        assertEquals("9779", activity.numberViews[0][0].getText().toString());
        assertEquals("1234", activity.numberViews[0][1].getText().toString());
        // This is 150 + 150 × 15 = 2400 ms after the reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150 * 15));
        // the first digit has settled, the others still roll
        assertEquals("4224", activity.numberViews[0][0].getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
        // About 9.5 s have passed since the poll (150 + 2250 + 7100 ms), which is under the
        // 10-second refreshLive, so the same task is still current.
        assertEquals(firstPoll, MainActivity.fetchTask);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // a live draw polls again refreshLive seconds after the last poll
        assertNotEquals(firstPoll, MainActivity.fetchTask);
        assertEquals("4729", activity.numberViews[0][0].getText().toString());
        assertEquals("1st Prize", activity.numberDescViews[0][0].getText().toString());
        // soundPool is private in SoundPlayer, so reflection reads it to reach the Robolectric
        // shadow.
        Field pool = DrawState.SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(DrawState.soundPlayer));
        // The resources checked are set0Slot4, 7, 2 and 9, matching 4729's digits; set0Slot1,
        // whose digit is not in 4729, must not have played.
        for (int sound : new int[] { SoundResources.set0Slot4, SoundResources.set0Slot7, SoundResources.set0Slot2, SoundResources.set0Slot9 }) {
            assertTrue(sounds.wasResourcePlayed(sound));
        }
        assertFalse(sounds.wasResourcePlayed(SoundResources.set0Slot1));
    }

    @Test
    public void announcementShowsOncePerKeyWithAnOpenLink() throws Exception {
        // In the data file "\\n" is a literal backslash and n, which the dialog shows as a real
        // line break.
        host = new AppHost(AppHost.SETTINGS + "set annouceKey 3\nset annouceMsg Line one\\nLine two\nset annouceUrl example.org/news\n"
                + draw("20261216", "M", "1111", "2222", "3333"));
        MainActivity activity = AppHost.launch(new Intent()).get();
        AppHost.await(() -> DrawState.drawDates != null);
        AlertDialog dialog = announcement();
        assertEquals("Line one\nLine two", shadowOf(dialog).getMessage().toString());
        assertEquals("3", DrawState.prefs.getString("pref_i_ann", ""));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://example.org/news", browser.getDataString());
        ShadowDialog.reset();
        // The wait below ends when this flag turns false, showing the second reply, with the same
        // key 3, was handled; that key is not above the stored 3, so no dialog shows.
        DrawState.dateListPending = true;
        new FetchTask(99).execute(new String[] { DrawState.liveUrl });
        AppHost.await(() -> !DrawState.dateListPending);
        assertNull(announcement());
    }

    /** The shown dialog that is not a loading dialog. */
    static AlertDialog announcement() {
        // Keeps the last non-loading dialog in the shown list; the cast expects any such dialog to
        // be an AlertDialog.
        AlertDialog found = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof net.LoadingDialog)) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    @Test
    public void firstConfigReplyLoadsTheBannerWithTheServersAdUnit() throws Exception {
        host = new AppHost(AppHost.SETTINGS + "set adsAndroid unit-42\n" + draw("20261216", "M", "1111", "2222", "3333"));
        MainActivity activity = AppHost.launch(new Intent()).get();
        AppHost.await(() -> DrawState.drawDates != null);
        // adsAndroid in the settings sets the ad unit, which the banner view shows as "Ad
        // unit-42", and its parent becomes visible.
        assertEquals("Ad unit-42", activity.adView.getText().toString());
        assertEquals(View.VISIBLE, ((View) activity.adView.getParent()).getVisibility());
    }
}
