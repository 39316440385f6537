// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.DefaultLoadControl, not the library.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {

    public DefaultLoadControl() {}

    public static final class Builder {

        public Builder() {}

        /**
         * Arguments ignored, unlike ExoPlayer.
         */
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                int bufferForPlaybackAfterRebufferMs) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
