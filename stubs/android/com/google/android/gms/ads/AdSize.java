// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize, not served by any registry here;
// written from this project's callers (GestPub).
package com.google.android.gms.ads;

/** The size of a banner, in dp. */
public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
