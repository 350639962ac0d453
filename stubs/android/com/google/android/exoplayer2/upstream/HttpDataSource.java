// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.HttpDataSource, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
    }
}
