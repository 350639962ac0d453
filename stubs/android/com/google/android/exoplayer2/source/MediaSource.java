// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** A media given to SimpleExoPlayer.prepare(); the stand-in keeps its URI. */
public interface MediaSource {
    Uri getUri();
}
