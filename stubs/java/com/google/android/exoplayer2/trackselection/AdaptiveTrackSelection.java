// Stand-in for ExoPlayer's AdaptiveTrackSelection: only its factory, handed to DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {
	private AdaptiveTrackSelection() {
	}

	public static final class Factory implements TrackSelection.Factory {
	}
}
