// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Timeline, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2;

/** Only named by Player.EventListener here. */
public class Timeline {
}
