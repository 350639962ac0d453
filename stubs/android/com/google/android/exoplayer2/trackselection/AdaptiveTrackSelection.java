// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {
    /** Track choice by bandwidth: accepted and unused (nothing is decoded). */
    public static class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
