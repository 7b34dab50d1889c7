package com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;

/**
 * Coarse playback callbacks keyed only by stream type, without the data object.
 */
public interface StreamPlayingState {

	/**
	 * Called when a stream was started
	 *
	 * @param streamType stream-type of started stream
	 */
	void onStreamStarted(StreamType streamType);

	/**
	 * Called when a stream could not be started; unlike the other callbacks, no stream type is
	 * passed.
	 */
	void onStreamStartFailed();

	/**
	 * Called when a stream stops
	 *
	 * @param streamType stream-type of stopped stream
	 */
	void onStreamStopped(StreamType streamType);

	/**
	 * Called when a stream throws an error
	 *
	 * @param streamType stream-type of the failed stream
	 * @param cause      the error
	 */
	void onStreamError(StreamType streamType, Throwable cause);

}
