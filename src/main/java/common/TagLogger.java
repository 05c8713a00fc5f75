/*
 * Writes debug and info messages to Android's Log under the one tag given at construction.
 */
package common;

import android.util.Log;

/**
 * Writes log lines under one tag.
 */
public class TagLogger {
    private final String tag;

    public TagLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void info(String message) {
        Log.i(tag, message);
    }
}
