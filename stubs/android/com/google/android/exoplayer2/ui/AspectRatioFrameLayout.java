// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.AspectRatioFrameLayout, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.ui;

/** The resize modes PlayerView.setResizeMode takes. */
public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FILL = 3;

    private AspectRatioFrameLayout() {
    }
}
