// Stand-in for libVLC's org.videolan.libvlc.interfaces.IVLCVout, not served by any registry here;
// written from this project's callers (MediaPlayerVlc2).
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;
import android.view.TextureView;

/** The video output of a player: the views it would draw on. The stand-in draws nothing. */
public interface IVLCVout {

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setVideoView(TextureView videoTextureView);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    boolean areViewsAttached();

    void setWindowSize(int width, int height);
}
