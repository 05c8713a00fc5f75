// Stand-in for the analytics service's activity tracker: it records nothing.
package tracking;

import android.app.Activity;
import android.content.Context;

public class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance(Context context) {
        return instance;
    }

    public void onActivityStart(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }
}
