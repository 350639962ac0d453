// Stand-in for Google Mobile Ads' com.google.android.gms.ads.interstitial.InterstitialAd, not served by any registry here;
// written from this project's callers (GestPub).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A full-screen ad. load() "loads" nothing and hands an InterstitialAd to the callback's onAdLoaded,
 * on the main thread; show() shows nothing. It keeps its ad unit id.
 */
public class InterstitialAd {

    private final String adUnitId;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Shows nothing. */
    public void show(Activity activity) {
    }
}
