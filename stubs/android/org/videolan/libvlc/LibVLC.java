// Stand-in for libVLC's org.videolan.libvlc.LibVLC, not served by any registry here;
// written from this project's callers (MediaPlayerVlc2).
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

/** The library instance. The stand-in needs nothing of it: options are accepted and unused. */
public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
