// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.video.VideoListener, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.video;

/** Video events; the stand-in decodes no video, so it reports none. Empty defaults. */
public interface VideoListener {
    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onSurfaceSizeChanged(int width, int height) {
    }

    default void onRenderedFirstFrame() {
    }
}
