// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.Format, not the library.
package com.google.android.exoplayer2;

public final class Format {}
