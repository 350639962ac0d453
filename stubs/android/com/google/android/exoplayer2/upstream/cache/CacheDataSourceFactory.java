// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;

/** Accepted and unused (nothing is read). The two null arguments of the callers are typed Object. */
public class CacheDataSourceFactory implements DataSource.Factory {
    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory, FileDataSourceFactory cacheReadDataSourceFactory,
                                  Object cacheWriteDataSinkFactory, int flags, Object eventListener) {
    }
}
