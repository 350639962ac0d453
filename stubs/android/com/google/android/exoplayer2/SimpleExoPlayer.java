// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that draws nothing. prepare() reports to the listeners, on the main thread, STATE_BUFFERING
 * then STATE_READY (and isPlaying if play when ready) when the host of the media's URI resolves,
 * or an ExoPlaybackException through onPlayerError when it does not (resolved on a background thread).
 * It keeps the URI of the media it was given (getMediaUri()).
 */
public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private volatile boolean playWhenReady = false;
    private volatile int playbackState = STATE_IDLE;
    private volatile int preparation = 0;      // numero of the current prepare(); stop/release/new prepare void pending reports
    private volatile Uri mediaUri;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    /**
     * Listeners hear nothing, unlike ExoPlayer.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == STATE_READY && playWhenReady;
    }

    /** The URI of the media given to the last prepare(), null if none. */
    public Uri getMediaUri() {
        return mediaUri;
    }

    public void prepare(MediaSource mediaSource) {
        final int numero = ++preparation;
        final Uri uri = mediaSource.getUri();
        mediaUri = uri;
        playbackState = STATE_BUFFERING;
        handler.post(() -> {
            if (numero == preparation)
                changerEtat(STATE_BUFFERING);
        });
        Thread resolution = new Thread(() -> {
            Exception erreur = null;
            try {
                String host = uri == null ? null : uri.getHost();
                // A file URI has no host and fails here, though ExoPlayer plays it.
                if (host == null || host.isEmpty())
                    throw new UnknownHostException("no host in " + uri);
                // Only the name is resolved; no media is fetched.
                InetAddress.getByName(host);
            } catch (Exception e) {
                erreur = e;
            }
            final Exception cause = erreur;
            handler.post(() -> {
                if (numero != preparation)
                    return;
                if (cause == null) {
                    changerEtat(STATE_READY);
                    if (playWhenReady)
                        for (Player.EventListener l : listeners)
                            l.onIsPlayingChanged(true);
                } else {
                    playbackState = STATE_IDLE;
                    ExoPlaybackException error = new ExoPlaybackException("Source error: " + cause, cause);
                    for (Player.EventListener l : listeners)
                        l.onPlayerError(error);
                }
            });
        }, "exoplayer-stand-in-resolution");
        resolution.setDaemon(true);
        resolution.start();
    }

    /**
     * Unlike ExoPlayer, no listener hears the move to STATE_IDLE.
     */
    public void stop() {
        preparation++;
        playbackState = STATE_IDLE;
    }

    public void release() {
        stop();
        listeners.clear();
        videoListeners.clear();
    }

    /** Nothing is drawn: accepted and unused. */
    public void setVideoScalingMode(int videoScalingMode) {
    }

    private void changerEtat(int etat) {
        playbackState = etat;
        for (Player.EventListener l : listeners)
            l.onPlayerStateChanged(playWhenReady, etat);
    }
}
