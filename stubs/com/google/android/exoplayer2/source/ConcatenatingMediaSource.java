// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.ConcatenatingMediaSource, not the library.
package com.google.android.exoplayer2.source;

public final class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    public int getSize() {
        return mediaSources.length;
    }

    public MediaSource getMediaSource(int index) {
        return mediaSources[index];
    }
}
