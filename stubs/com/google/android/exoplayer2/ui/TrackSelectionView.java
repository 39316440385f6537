// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ui.TrackSelectionView, not the library.
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/** An empty view in a dialog with a title, OK and Cancel; choosing tracks changes nothing. */
public class TrackSelectionView extends LinearLayout {

    private boolean showDisableOption;
    private boolean allowAdaptiveSelections;

    /**
     * Ignores the selector and renderer; in the library OK applies the chosen tracks to that
     * renderer.
     */
    public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title,
            DefaultTrackSelector trackSelector, int rendererIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TrackSelectionView selectionView = new TrackSelectionView(builder.getContext());
        AlertDialog dialog = builder
                .setTitle(title)
                .setView(selectionView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return Pair.create(dialog, selectionView);
    }

    public TrackSelectionView(Context context) {
        this(context, null);
    }

    public TrackSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setShowDisableOption(boolean showDisableOption) {
        this.showDisableOption = showDisableOption;
    }

    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        this.allowAdaptiveSelections = allowAdaptiveSelections;
    }
}
