// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.TrackGroupArray, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.source;

/** Only named by Player.EventListener here. */
public class TrackGroupArray {
}
