// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.BaseMediaSource, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** The base of the media sources: keeps the URI given to the factory. */
public abstract class BaseMediaSource implements MediaSource {

    private final Uri uri;

    protected BaseMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
