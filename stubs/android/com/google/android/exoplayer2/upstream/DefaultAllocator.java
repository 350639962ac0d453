// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultAllocator, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.upstream;

/** Accepted and unused (nothing is buffered). */
public class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
