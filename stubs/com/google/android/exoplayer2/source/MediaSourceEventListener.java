// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSourceEventListener, not the library.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** The stand-in never calls these. */
public interface MediaSourceEventListener {

    /**
     * Empty here; the library's LoadEventInfo carries the data spec, timings and bytes loaded.
     */
    final class LoadEventInfo {}

    final class MediaLoadData {}

    default void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {}

    default void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {}

    default void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}

    default void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}

    default void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}

    default void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {}

    default void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            MediaLoadData mediaLoadData) {}

    default void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {}
}
