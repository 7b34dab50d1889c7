package com.obleno.sdk;

/**
 * Options of one playback session, applied when its URL is decorated.
 */
public class OblenoPlaybackSessionConfiguration {
	/**
	 * Asks the server to report the listening session live.
	 */
	public boolean enableLiveReporting = false;
}
