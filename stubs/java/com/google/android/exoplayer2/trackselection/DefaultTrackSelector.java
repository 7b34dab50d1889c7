// Stand-in for ExoPlayer's DefaultTrackSelector: the selector handed to the player factory.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
	public DefaultTrackSelector() {
	}

	public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
	}
}
