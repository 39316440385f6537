// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelection, not the library.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {}
}
