/*
 * Turns each incoming Firebase data message into a system notification that opens MainActivity.
 * The title and body come from the data keys "title" and "message", and a missing key gives null
 * text. On Android O and later the channel is created before notifying, since notifications there
 * must name a channel. On a token refresh, the new token is compared with the one saved under
 * "token" in DrawState.prefs. A changed token is kept in DrawState and registered through
 * MainActivity.registerDevice.
 */
package com.jalnotia.fourd;

import net.AppConfig;
import net.IconRes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final Random random = new Random();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        Intent intent;
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with the same intent makes every message reuse one PendingIntent, and
            // FLAG_ONE_SHOT lets it be sent only once.
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationChannel channel = AppConfig.createChannel("noti_chn_01", "notification channel 01", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            // Notification id 0 is reused, so each new message replaces any earlier one still
            // showing.
            notificationManager.notify(0, new NotificationCompat.Builder(this, "noti_chn_01")
                    .setContentTitle(title).setContentText(message).setPriority(NotificationCompat.PRIORITY_DEFAULT).setSmallIcon(IconRes.smallIcon)
                    .setChannelId("noti_chn_01")
                    .setAutoCancel(true).setContentIntent(pendingIntent).build());
        } else {
            // Same intent as the branch above, but no channel is created, and the channel id
            // passed to the builder is ignored by platforms older than O.
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, new NotificationCompat.Builder(this, "noti_chn_01")
                    .setContentTitle(title).setContentText(message).setPriority(NotificationCompat.PRIORITY_DEFAULT).setSmallIcon(IconRes.smallIcon)
                    .setAutoCancel(true).setContentIntent(pendingIntent).build());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // A missing saved token reads as "0", which differs from any real token, so the first
        // refresh always counts as a change.
        DrawState.registrationId = DrawState.prefs.getString("token", "0");
        if (DrawState.registrationId == null || !DrawState.registrationId.equals(token)) {
            DrawState.registrationId = token;
            // While DrawState.registrationPending is true, the new token is only stored in
            // DrawState.registrationId, not registered.
            if (!DrawState.registrationPending) {
                MainActivity.registerDevice();
            }
        }
    }
}
