// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.DefaultRenderersFactory, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2;

import android.content.Context;

/** Renderer settings: accepted and unused (nothing is rendered). */
public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
    }

    public DefaultRenderersFactory setEnableDecoderFallback(boolean enableDecoderFallback) {
        return this;
    }
}
