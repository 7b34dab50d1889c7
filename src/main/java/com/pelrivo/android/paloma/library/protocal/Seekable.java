package com.pelrivo.android.paloma.library.protocal;

/**
 * All values are in seconds.
 */
public interface Seekable {
		
	/**
	 * @return duration of stream in seconds.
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
