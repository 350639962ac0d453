// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.cache.SimpleCache, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.database.DatabaseProvider;

import java.io.File;

/** A cache that keeps nothing (nothing is read); it writes no file in its directory. */
public class SimpleCache implements Cache {
    /**
     * Two caches may share a folder; ExoPlayer throws.
     */
    public SimpleCache(File cacheDir, NoOpCacheEvictor evictor, DatabaseProvider databaseProvider) {
    }

    @Override
    public void release() {
    }
}
