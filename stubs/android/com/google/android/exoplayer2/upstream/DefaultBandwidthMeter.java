// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Measures nothing. */
public class DefaultBandwidthMeter implements BandwidthMeter {

    public static class Builder {
        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }

    public DefaultBandwidthMeter() {
    }
}
