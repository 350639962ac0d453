// Stand-in for libVLC's org.videolan.libvlc.interfaces.IMedia, not served by any registry here;
// written from this project's callers (MediaPlayerVlc2, PlayFreebox2).
package org.videolan.libvlc.interfaces;

public interface IMedia {

    /** States of a media, as Media.getState() gives them (PlayFreebox2 relaunches on Stopped and Error). */
    interface State {
        int NothingSpecial = 0;
        int Opening = 1;
        int Playing = 3;
        int Stopped = 5;
        int Error = 7;
    }

    /** An elementary stream of the media. */
    abstract class Track {
        /** Kinds of stream (MediaPlayerVlc2 compares Event.getEsChangedType() with Video). */
        public interface Type {
            int Unknown = -1;
            int Video = 1;
        }
    }

    /** A video stream, with its size. */
    class VideoTrack extends Track {
        public int width;
        public int height;
    }
}
