// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent) {
    }
}
