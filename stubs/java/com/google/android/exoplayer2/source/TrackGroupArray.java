// Stand-in for ExoPlayer's TrackGroupArray: only the type, as listeners name it.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
	private TrackGroupArray() {
	}
}
