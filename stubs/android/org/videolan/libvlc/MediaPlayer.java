// Stand-in for libVLC's org.videolan.libvlc.MediaPlayer (with its Event and EventListener), not served
// by any registry here; written from this project's callers (MediaPlayerVlc2, PlayFreebox2).
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.net.InetAddress;

/**
 * A player that draws nothing. play() reports to the listener, on the main thread, Opening then
 * Playing when the host of the media's URL resolves, or EncounteredError when it does not
 * (the name is resolved on a background thread; the error is also logged, tag VLC).
 */
public class MediaPlayer {

    /** An event of the player, as MediaPlayerVlc2 switches on its type. */
    public static class Event {
        public static final int MediaChanged = 1;
        public static final int Opening = 2;
        public static final int Playing = 4;
        public static final int Paused = 5;
        public static final int Stopped = 6;
        public static final int EndReached = 7;
        public static final int EncounteredError = 8;
        public static final int Vout = 9;
        public static final int ESAdded = 10;
        public static final int ESDeleted = 11;
        public static final int ESSelected = 12;
        public static final int SeekableChanged = 13;
        public static final int PausableChanged = 14;

        public final int type;

        public Event(int type) {
            this.type = type;
        }

        /** Kind of stream an ES event is about (IMedia.Track.Type); none here. */
        public int getEsChangedType() {
            return IMedia.Track.Type.Unknown;
        }

        /** Number of video outputs; the stand-in has none. */
        public int getVoutCount() {
            return 0;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener eventListener;
    private Media media;
    private volatile boolean playing = false;
    private volatile int lecture = 0;            // numero of the current play(); a stop or a new play() voids pending reports
    private String aspectRatio;
    private float scale = 0;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    /** The URL of the media being played (or last given), null if none. */
    public Uri getUri() {
        return media == null ? null : media.getUri();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        final Media m = media;
        if (m == null)
            return;
        final int numero = ++lecture;
        playing = false;
        m.setState(IMedia.State.Opening);
        handler.post(() -> {
            if (numero == lecture)
                envoyer(Event.Opening);
        });
        final Uri uri = m.getUri();
        Thread resolution = new Thread(() -> {
            boolean resolu = false;
            try {
                String host = uri == null ? null : uri.getHost();
                if (host != null && !host.isEmpty()) {
                    InetAddress.getByName(host);
                    resolu = true;
                }
            } catch (Exception e) {
                resolu = false;
            }
            final boolean ok = resolu;
            if (!ok) // as libVLC does, the error goes to the device log (tag VLC), where PlayFreebox2 looks for it
                Log.e("VLC", String.format("[%016x/%x] libvlc access error: cannot open %s: host not found",
                        System.identityHashCode(this), Thread.currentThread().getId(), uri));
            handler.post(() -> {
                if (numero != lecture)
                    return;
                if (ok) {
                    playing = true;
                    m.setState(IMedia.State.Playing);
                    envoyer(Event.Playing);
                } else {
                    playing = false;
                    m.setState(IMedia.State.Error);
                    envoyer(Event.EncounteredError);
                }
            });
        }, "libvlc-stand-in-resolution");
        resolution.setDaemon(true);
        resolution.start();
    }

    public void stop() {
        // No Stopped event reaches the listener here, unlike libVLC, which sends one after a stop.
        lecture++;
        playing = false;
        if (media != null)
            media.setState(IMedia.State.Stopped);
    }

    public void release() {
        stop();
        eventListener = null;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /** No video is decoded: no track. */
    public IMedia.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    public void setAspectRatio(String aspect) {
        // The aspect ratio and the scale are only kept here, since nothing is drawn; libVLC
        // applies them to the video.
        aspectRatio = aspect;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    private void envoyer(int type) {
        EventListener l = eventListener;
        if (l != null)
            l.onEvent(new Event(type));
    }

    /** The video output: keeps the views it is given and whether they are attached. */
    private static class Vout implements IVLCVout {
        private boolean attached = false;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setVideoView(TextureView videoTextureView) {
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
