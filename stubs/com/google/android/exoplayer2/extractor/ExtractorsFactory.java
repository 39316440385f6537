// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.extractor.ExtractorsFactory, not the library.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {}
