// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.metadata.id3.TextInformationFrame, not the library.
package com.google.android.exoplayer2.metadata.id3;

public final class TextInformationFrame extends Id3Frame {}
