// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.PlaybackParameters, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2;

/** Playback speed and pitch; only named by Player.EventListener here. */
public class PlaybackParameters {
}
