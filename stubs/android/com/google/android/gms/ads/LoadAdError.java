// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError, not served by any registry here;
// written from this project's callers (GestPub).
package com.google.android.gms.ads;

/** Why an ad did not load (the callers log it). The stand-in's ads always load. */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
