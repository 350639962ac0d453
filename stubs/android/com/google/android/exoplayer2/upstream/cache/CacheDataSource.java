// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.cache.CacheDataSource, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.upstream.cache;

/** The flag CacheDataSourceFactory takes. */
public final class CacheDataSource {
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    private CacheDataSource() {
    }
}
