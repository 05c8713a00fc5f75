/*
 * True when the device runs Android 10 (API 29, Q) or newer.
 */
package util;

import android.os.Build;

public class VersionUtil {

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
