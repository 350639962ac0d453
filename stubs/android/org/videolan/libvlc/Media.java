// Stand-in for libVLC's org.videolan.libvlc.Media, not served by any registry here;
// written from this project's callers (MediaPlayerVlc2, PlayFreebox2).
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.IMedia;

/** A media to play: its URL and its state (IMedia.State), set by the MediaPlayer that plays it. */
public class Media implements IMedia {

    private final Uri uri;
    private int state = State.NothingSpecial;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** The URL given; kept after release() (MediaPlayerVlc2 releases its Media right after setMedia). */
    public Uri getUri() {
        return uri;
    }

    private boolean hwDecoderEnabled = true;

    /** Nothing is decoded: the choice is only kept (isHWDecoderEnabled). */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    /** Whether hardware decoding was asked for this media (the default of libVLC: yes). */
    public boolean isHWDecoderEnabled() {
        return hwDecoderEnabled;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public void release() {
    }
}
