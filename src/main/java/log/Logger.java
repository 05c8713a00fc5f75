/*
 * Wraps a TagLogger, adding a bracketed prefix built from the extra constructor arguments, and
 * reads the tag's minimum level once from Android's per-tag logging settings. debug is filtered by
 * that level; info is always forwarded.
 */
package log;

import common.TagLogger;

import android.util.Log;

import java.util.Locale;

public class Logger {
    private final String prefix;
    private final int level;
    private final String tag;
    private final TagLogger delegate;

    public Logger(String tag, String... parts) {
        int count = parts.length;
        String prefix = "";
        if (count == 0) {
            prefix = "";
        } else {
            // For parts "a" and "b" the prefix becomes "[a,b] "; a comma goes before each part
            // once the builder holds more than the opening bracket.
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (String part : parts) {
                if (sb.length() > 1)
                    sb.append(",");
                sb.append(part);
            }
            sb.append("] ");
            prefix = sb.toString();
        }
        this.prefix = prefix;
        this.tag = tag;
        this.delegate = new TagLogger(tag);

        // lowest loggable level for the tag, or 8 when none is loggable
        int newLevel = 8;
        for (int level = Log.VERBOSE; level <= Log.ASSERT; ++level) {
            if (Log.isLoggable(this.tag, level)) {
                newLevel = level;
                break;
            }
        }
        this.level = newLevel;
    }

    public void debug(String message, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            delegate.debug(format(message, args));
        }
    }

    public void info(String message, Object... args) {
        delegate.info(format(message, args));
    }

    protected String format(String message, Object... args) {
        String formattedMessage;
        // String.format with Locale.US runs only when arguments are given, so a message holding a
        // literal percent sign and no arguments passes through unchanged.
        if (args != null && args.length > 0) {
            formattedMessage = String.format(Locale.US, message, args);
        } else {
            formattedMessage = message;
        }
        return prefix.concat(formattedMessage);
    }

    public boolean isLoggable(int level) {
        // Example: a tag loggable from INFO (4) gives level 4, so debug (3) is dropped; level 8
        // blocks every level.
        return this.level <= level;
    }
}
