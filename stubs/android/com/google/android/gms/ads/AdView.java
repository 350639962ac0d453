// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView, not served by any registry here;
// written from this project's callers (GestPub).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner: a real, blank view. loadAd() "loads" nothing and reports onAdLoaded to its AdListener
 * on the main thread. It keeps the ad unit id and size it is given.
 */
public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads with no ad size or unit id set; Google Mobile Ads throws then.
     */
    public void loadAd(AdRequest adRequest) {
        handler.post(() -> {
            AdListener l = adListener;
            if (!destroyed && l != null)
                l.onAdLoaded();
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
