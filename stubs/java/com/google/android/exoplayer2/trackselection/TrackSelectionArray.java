// Stand-in for ExoPlayer's TrackSelectionArray: only the type, as listeners name it.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
	private TrackSelectionArray() {
	}
}
