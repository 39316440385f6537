// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.decoder.DecoderCounters, not the library.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {}
