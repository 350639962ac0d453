// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest, not served by any registry here;
// written from this project's callers (GestPub).
package com.google.android.gms.ads;

/** An ad request; the callers build it empty. */
public class AdRequest {

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    private AdRequest() {
    }
}
