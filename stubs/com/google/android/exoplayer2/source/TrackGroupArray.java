// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.TrackGroupArray, not the library.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public final int length;

    /** The stand-in counts track groups only; the library's constructor takes TrackGroups. */
    public TrackGroupArray(int length) {
        this.length = length;
    }
}
