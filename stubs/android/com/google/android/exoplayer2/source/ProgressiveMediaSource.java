// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.ProgressiveMediaSource, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/** A media read as one stream (MediaPlayerExoPlayer.play). */
public class ProgressiveMediaSource extends BaseMediaSource {

    public static class Factory {
        /**
         * Ignored; ExoPlayer reads the media through this factory.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }

    private ProgressiveMediaSource(Uri uri) {
        super(uri);
    }
}
