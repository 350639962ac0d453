// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlaybackException, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2;

/** The error the player reports through Player.EventListener.onPlayerError. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
