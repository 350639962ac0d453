// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.BandwidthMeter, not served by any registry here;
// written from this project's callers (MediaPlayerExoPlayer).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
