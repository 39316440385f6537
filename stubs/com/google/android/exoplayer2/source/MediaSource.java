// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSource, not the library.
package com.google.android.exoplayer2.source;

public interface MediaSource {

    /**
     * Empty here; the library's MediaPeriodId identifies a period by uid, ad group and window
     * sequence.
     */
    final class MediaPeriodId {}
}
