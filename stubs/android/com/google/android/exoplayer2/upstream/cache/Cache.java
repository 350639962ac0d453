// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.cache.Cache, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
    void release();
}
