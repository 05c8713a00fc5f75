/*
 * Checks Logger against ShadowLog. When extra names are given, format prefixes the text with them
 * in brackets, joined by commas. A message without arguments is returned as is, so a lone %
 * survives. isLoggable and the write methods follow the level set for the tag.
 */
package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void prefixAndFormatting() {
        Logger logger = new Logger("fourd", "a", "b");
        // With arguments the text is formatted, so %% becomes a single %.
        assertEquals("[a,b] 7 of 10%", logger.format("%d of %d%%", 7, 10));
        // With no arguments the text is not formatted, so "100% sure" stays unchanged.
        assertEquals("[a,b] 100% sure", logger.format("100% sure"));
        assertEquals("plain", new Logger("fourd").format("plain"));
    }

    @Test
    public void lowestLoggableLevelOfTheTag() {
        ShadowLog.setLoggable("quiet", Log.WARN);
        Logger logger = new Logger("quiet");
        // With WARN as the tag's level, INFO is below it and refused, while WARN and ASSERT pass.
        assertFalse(logger.isLoggable(Log.INFO));
        assertTrue(logger.isLoggable(Log.WARN));
        assertTrue(logger.isLoggable(Log.ASSERT));
        // Level 8 lies above ASSERT (7), so nothing passes.
        ShadowLog.setLoggable("silent", 8);
        assertFalse(new Logger("silent").isLoggable(Log.ASSERT));
    }

    @Test
    public void debugAndInfoWriteTheFormattedTextUnderTheTag() {
        ShadowLog.setLoggable("loud", Log.DEBUG);
        new Logger("loud", "a").debug("%d left", 3);
        new Logger("loud").info("done");
        ShadowLog.setLoggable("calm", Log.INFO);
        // The calm tag is at INFO, so the debug line is dropped and only "kept" is written.
        new Logger("calm").debug("dropped");
        new Logger("calm").info("kept");
        assertEquals("[a] 3 left", ShadowLog.getLogsForTag("loud").get(0).msg);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("loud").get(1).type);
        assertEquals("done", ShadowLog.getLogsForTag("loud").get(1).msg);
        assertEquals(1, ShadowLog.getLogsForTag("calm").size());
        assertEquals("kept", ShadowLog.getLogsForTag("calm").get(0).msg);
    }
}
