// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DataSource, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    /** Makes the sources a media is read from; the stand-in reads nothing. */
    interface Factory {
    }
}
