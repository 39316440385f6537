// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelector, not the library.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {

    /** Called by the player when its tracks are known (and with null when it stops). */
    public abstract void onSelectionActivated(Object info);
}
