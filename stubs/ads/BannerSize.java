// Stand-in for the ad service's banner size: the standard 320 x 50 dp banner.
package ads;

import android.content.Context;

public class BannerSize {
    public static final BannerSize defaultSize = new BannerSize(320, 50);

    private final int widthDp;
    private final int heightDp;

    private BannerSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int widthPx(Context context) {
        return Math.round(widthDp * context.getResources().getDisplayMetrics().density);
    }

    public int heightPx(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
