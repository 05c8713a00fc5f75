// Stand-in for the ad service's banner view: a plain box that shows the ad unit it was loaded with.
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {
    private BannerSize adSize;
    private String adUnitId;

    public BannerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF6D4C41);
    }

    public void setAdSize(BannerSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadRequest(BannerRequest request) {
        setText("Ad " + adUnitId);
        setMinimumHeight(adSize.heightPx(getContext()));
    }
}
