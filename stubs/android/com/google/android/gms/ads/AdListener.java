// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener, not served by any registry here;
// written from this project's callers (GestPub).
package com.google.android.gms.ads;

/** Events of a banner; empty by default, the callers override those they want. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
