package com.pelrivo.android.paloma.library.protocal;

/**
 * The units differ: getDuration returns milliseconds, while the save methods and getPosition use
 * seconds.
 */
public interface Seekable {
		
	/**
	 * @return duration of stream in miliseconds.
	 */
	int getDuration();

	/**
	 * Saves current position of media in seconds
	 * @param positionInSeconds
	 */
	void savePosition(int positionInSeconds);

	/**
	 * Saves duration of media in seconds
	 * @param duration
	 */
	void saveDuration(int duration);

	/**
	 * @return position to seek to in seconds
	 */
	int getPosition();
}
