// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.util.EventLogger, not the library.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/** Logs nothing. */
public class EventLogger implements AnalyticsListener {

    public EventLogger(MappingTrackSelector trackSelector) {}
}
