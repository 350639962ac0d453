// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.database.DatabaseProvider, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.database;

/** Where the cache keeps its index; the stand-in keeps none. */
public interface DatabaseProvider {
}
