// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.metadata.id3.Id3Frame, not the library.
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

public abstract class Id3Frame implements Metadata.Entry {}
