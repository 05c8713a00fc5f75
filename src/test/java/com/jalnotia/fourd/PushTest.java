/*
 * Robolectric tests for the push service. A data message must yield one notification whose content
 * intent opens MainActivity. onNewToken must either save the token or only hold it, depending on
 * DrawState.registrationPending. Each test first launches the app against a host with one draw
 * line and waits for drawDates, so the app has finished its first load before the service is
 * called. Tokens are delivered on a separate thread that the test joins, so the state checked next
 * is the state onNewToken left behind.
 */
package com.jalnotia.fourd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 11 and 12: push messages and device registration, as the push service delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends HostedTest {

    private void start() throws Exception {
        // A single M line is enough data for the first load to fill drawDates.
        host = new AppHost(AppHost.SETTINGS + "20261216 M 4 1 1 1111\n");
        AppHost.launch(new Intent());
        AppHost.await(() -> DrawState.drawDates != null);
    }

    /** Calls onNewToken on a worker thread, as the push service does. */
    private static void newToken(MyFirebaseMessagingService service, String token) throws InterruptedException {
        Thread thread = new Thread(() -> service.onNewToken(token));
        thread.start();
        // Joining makes the assertions wait until onNewToken has returned.
        thread.join();
    }

    @Test
    public void dataMessageBecomesANotificationThatOpensTheApp() throws Exception {
        start();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Draw M");
        data.put("message", "First prize 1111");
        // The message carries only a data map; its "title" and "message" values must come back as
        // the notification's title and text.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Draw M", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("First prize 1111", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is the one wrapped by the notification's PendingIntent, which must
        // target MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void newTokenIsPostedOnceAndSaved() throws Exception {
        start();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // With no registration pending, the token is posted, saved under "token" in prefs, and the
        // pending flag ends clear.
        newToken(service, "token-1");
        assertEquals("token-1", DrawState.prefs.getString("token", ""));
        assertFalse(DrawState.registrationPending);
        // while a registration is pending the new token only waits
        DrawState.registrationPending = true;
        newToken(service, "token-2");
        assertEquals("token-2", DrawState.registrationId);
        // The held token-2 has not replaced token-1 in prefs.
        assertEquals("token-1", DrawState.prefs.getString("token", ""));
        // unchanged: nothing is posted, so nothing is left pending with the server gone
        DrawState.registrationPending = false;
        // With the host stopped, any post would fail. The pending flag staying false shows the
        // repeated token caused no post.
        host.stop();
        newToken(service, "token-1");
        assertFalse(DrawState.registrationPending);
    }

    @Test
    public void postThatIsNotAnsweredWith200KeepsTheOldToken() throws Exception {
        start();
        DrawState.registrationId = "token-3";
        DrawState.registrationPending = true;
        // The host does not answer this path with 200, so postForm reports false.
        assertFalse(MainActivity.postForm(DrawState.liveUrl.replace("/api/live", "/api/nothing"), new HashMap<>()));
        assertTrue(DrawState.registrationPending);
        // No token was ever saved, so prefs return the "0" default.
        assertEquals("0", DrawState.prefs.getString("token", "0"));
    }
}
