// Stand-in for ExoPlayer's ExoPlaybackException: a playback error whose cause tells what failed.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
	ExoPlaybackException(Throwable cause) {
		super(cause);
	}
}
