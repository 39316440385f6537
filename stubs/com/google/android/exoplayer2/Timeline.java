// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.Timeline, not the library.
package com.google.android.exoplayer2;

/**
 * Empty here; the library's Timeline declares abstract window and period accessors.
 */
public abstract class Timeline {}
