// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.BandwidthMeter, not the library.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {}
