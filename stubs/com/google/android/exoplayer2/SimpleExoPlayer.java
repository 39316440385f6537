// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SimpleExoPlayer, not the library.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays nothing: it keeps what the app hands it and reports states to its listeners, always by a post
 * to the main looper. prepare goes BUFFERING, opens the current window's http(s) Uri once on a worker
 * thread (User-Agent and timeouts of the factory chain; a few bytes read), then goes READY, or on a
 * non-2xx answer or an IOException reports onPlayerError and goes IDLE.
 */
public class SimpleExoPlayer implements Player {

    /** Fixed duration of every window once READY. */
    private static final long DURATION_MS = 3_600_000;
    /** The renderers: video, audio, text, metadata. Video and audio have one track group each. */
    private static final int[] RENDERER_TYPES = {
            C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};
    private static final int[] RENDERER_GROUP_COUNTS = {1, 1, 0, 0};

    private final TrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private ExoPlaybackException playbackError;
    private boolean durationKnown;
    private int windowIndex;
    private long positionMs;
    /** elapsedRealtime at which the position clock last started, or -1 while it stands. */
    private long playingSinceMs = -1;
    /** Bumped by prepare, stop and release, so that stale load results are dropped. */
    private int generation;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Kept for the call only: the stand-in never calls video listeners. */
    public void addVideoListener(VideoListener listener) {}

    /** Kept for the call only: the stand-in never calls analytics listeners. */
    public void addAnalyticsListener(AnalyticsListener listener) {}

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /**
     * resetState is ignored here; in ExoPlayer it also resets the timeline, manifest, tracks and
     * track selections.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        pauseClock();
        this.mediaSource = mediaSource;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        playbackError = null;
        durationKnown = false;
        final int loadGeneration = ++generation;
        setState(STATE_BUFFERING);
        MediaSource window = mediaSource instanceof ConcatenatingMediaSource
                ? ((ConcatenatingMediaSource) mediaSource).getMediaSource(getCurrentWindowIndex()) : mediaSource;
        final Uri uri = window instanceof ExtractorMediaSource ? ((ExtractorMediaSource) window).getUri() : null;
        DataSource.Factory factory = window instanceof ExtractorMediaSource
                ? ((ExtractorMediaSource) window).getDataSourceFactory() : null;
        if (factory instanceof DefaultDataSourceFactory) {
            factory = ((DefaultDataSourceFactory) factory).getBaseDataSourceFactory();
        }
        String scheme = uri == null ? null : uri.getScheme();
        if (!(factory instanceof DefaultHttpDataSourceFactory)
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            handler.post(() -> onLoaded(loadGeneration, null));
            return;
        }
        final DefaultHttpDataSourceFactory http = (DefaultHttpDataSourceFactory) factory;
        Thread loader = new Thread(() -> {
            IOException error = null;
            try {
                open(uri, http);
            } catch (IOException e) {
                error = e;
            }
            final IOException result = error;
            handler.post(() -> onLoaded(loadGeneration, result));
        }, "ExoPlayer stand-in loader");
        loader.setDaemon(true);
        loader.start();
    }

    /** Ends the current window as playback reaching its end does: the next window starts at 0 and the listeners get
     * onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION). For tests; not in the library. */
    public void playToNextWindow() {
        seekTo(getCurrentWindowIndex() + 1, 0);
        post(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION));
    }

    /** The MediaSource given to the last prepare (kept after stop and release). Not in the library. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public ExoPlaybackException getPlaybackError() {
        return playbackError;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            pauseClock();
            this.playWhenReady = playWhenReady;
            resumeClock();
            final int state = playbackState;
            post(listener -> listener.onPlayerStateChanged(playWhenReady, state));
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    /**
     * Tells listeners nothing and takes any window index; ExoPlayer reports the seek to listeners
     * and throws IllegalSeekPositionException for an index outside a non-empty timeline.
     */
    public void seekTo(int windowIndex, long positionMs) {
        pauseClock();
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : positionMs;
        resumeClock();
    }

    public void stop() {
        generation++;
        trackSelector.onSelectionActivated(null);
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public int getCurrentWindowIndex() {
        int count = mediaSource instanceof ConcatenatingMediaSource
                ? ((ConcatenatingMediaSource) mediaSource).getSize() : mediaSource == null ? 0 : 1;
        return count == 0 ? windowIndex : Math.max(0, Math.min(windowIndex, count - 1));
    }

    public long getDuration() {
        return durationKnown ? DURATION_MS : C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        if (playingSinceMs < 0) {
            return positionMs;
        }
        return Math.min(positionMs + SystemClock.elapsedRealtime() - playingSinceMs, DURATION_MS);
    }

    private void onLoaded(int loadGeneration, IOException error) {
        if (loadGeneration != generation) {
            return;
        }
        if (error != null) {
            playbackError = ExoPlaybackException.createForSource(error);
            final ExoPlaybackException reported = playbackError;
            post(listener -> listener.onPlayerError(reported));
            setState(STATE_IDLE);
            return;
        }
        durationKnown = true;
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[RENDERER_TYPES.length];
        for (int i = 0; i < rendererTrackGroups.length; i++) {
            rendererTrackGroups[i] = new TrackGroupArray(RENDERER_GROUP_COUNTS[i]);
        }
        trackSelector.onSelectionActivated(
                new MappingTrackSelector.MappedTrackInfo(RENDERER_TYPES, rendererTrackGroups));
        final TrackGroupArray trackGroups = new TrackGroupArray(2);
        final TrackSelectionArray trackSelections = new TrackSelectionArray();
        post(listener -> listener.onTracksChanged(trackGroups, trackSelections));
        setState(STATE_READY);
    }

    private void setState(int state) {
        if (playbackState != state) {
            pauseClock();
            playbackState = state;
            resumeClock();
            final boolean pwr = playWhenReady;
            post(listener -> listener.onPlayerStateChanged(pwr, state));
        }
    }

    private void pauseClock() {
        if (playingSinceMs >= 0) {
            positionMs = getCurrentPosition();
            playingSinceMs = -1;
        }
    }

    private void resumeClock() {
        if (playbackState == STATE_READY && playWhenReady) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
    }

    private interface Notice {
        void sendTo(Player.EventListener listener);
    }

    private void post(Notice notice) {
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                notice.sendTo(listener);
            }
        });
    }

    /** Opens the Uri once with the factory's User-Agent and timeouts, reads a few bytes and closes it. */
    private static void open(Uri uri, DefaultHttpDataSourceFactory http) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            connection.setConnectTimeout(http.getConnectTimeoutMillis());
            connection.setReadTimeout(http.getReadTimeoutMillis());
            connection.setRequestProperty("User-Agent", http.getUserAgent());
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("Response code: " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                in.read(new byte[16]);
            }
        } finally {
            connection.disconnect();
        }
    }
}
