// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.metadata.MetadataOutput, not the library.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {

    void onMetadata(Metadata metadata);
}
