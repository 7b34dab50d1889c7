// Stand-in for ExoPlayer's TrackSelection: only the factory type.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
	interface Factory {
	}
}
