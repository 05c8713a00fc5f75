/*
 * Wraps a Context to look up an installed package's ApplicationInfo; of() is the only way to build
 * one, and getApplicationInfo lets NameNotFoundException reach the caller when the package is
 * absent.
 */
package wrapper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Looks up packages through a context's package manager.
 */
public class PackageUtil {
    private final Context context;

    private PackageUtil(Context context) {
        this.context = context;
    }

    public static PackageUtil of(Context context) {
        return new PackageUtil(context);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }
}
