// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.util.Util, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.util;

import android.content.Context;

public final class Util {
    private Util() {
    }

    /** The user agent the data sources would send: the callers give it whole, so it is returned as given. */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName;
    }
}
