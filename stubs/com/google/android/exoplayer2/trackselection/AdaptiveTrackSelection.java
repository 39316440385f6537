// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection, not the library.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {

    public static class Factory implements TrackSelection.Factory {

        public Factory() {}

        /**
         * Ignores the meter, which the library's selections use to adapt the bitrate.
         */
        public Factory(BandwidthMeter bandwidthMeter) {}
    }
}
