// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlaybackException, not the library.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }

    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
