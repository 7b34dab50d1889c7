// Stand-in for ExoPlayer's Player: the playback states and the listener of player events.
package com.google.android.exoplayer2;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
	/** No media is prepared, after stop or an error. */
	int STATE_IDLE = 1;
	/** Media is prepared but can't play yet. */
	int STATE_BUFFERING = 2;
	/** Media plays at once when playWhenReady is set. */
	int STATE_READY = 3;
	/** The media has played to its end. */
	int STATE_ENDED = 4;

	/** Receives player events; each method does nothing unless overridden. */
	interface EventListener {
		default void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
		}

		default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		}

		default void onLoadingChanged(boolean isLoading) {
		}

		default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		}

		default void onRepeatModeChanged(int repeatMode) {
		}

		default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
		}

		default void onPlayerError(ExoPlaybackException error) {
		}

		default void onPositionDiscontinuity(int reason) {
		}

		default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		}

		default void onSeekProcessed() {
		}
	}
}
