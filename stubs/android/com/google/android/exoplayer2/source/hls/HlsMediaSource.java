// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.hls.HlsMediaSource, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** An HLS media (MediaPlayerExoPlayer.playHls). */
public class HlsMediaSource extends BaseMediaSource {

    public static class Factory {
        /**
         * Ignored; ExoPlayer reads the media through this factory.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri);
        }
    }

    private HlsMediaSource(Uri uri) {
        super(uri);
    }
}
