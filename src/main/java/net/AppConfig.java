/*
 * Builds a NotificationChannel from an id, a name and an importance; that class needs Android 8.0
 * (API 26) or later.
 */
package net;

import android.app.NotificationChannel;

/**
 * App-wide settings for notifications.
 */
public class AppConfig {

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
