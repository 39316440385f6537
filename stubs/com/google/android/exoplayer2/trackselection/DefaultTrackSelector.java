// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.DefaultTrackSelector, not the library.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {

    private Parameters parameters = new ParametersBuilder().build();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {}

    /**
     * Only stores them; the library also starts a new track selection.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static final class Parameters {

        private Parameters() {}
    }

    public static final class ParametersBuilder {

        public ParametersBuilder() {}

        public Parameters build() {
            return new Parameters();
        }
    }
}
