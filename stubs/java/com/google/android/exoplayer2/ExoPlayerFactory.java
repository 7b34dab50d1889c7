// Stand-in for ExoPlayer's ExoPlayerFactory: creates the MediaPlayer-backed SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
	private ExoPlayerFactory() {
	}

	/**
	 * Creates a player. android.media.MediaPlayer picks its own tracks, so the selector is not
	 * consulted.
	 */
	public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
		return new SimpleExoPlayer(context);
	}
}
