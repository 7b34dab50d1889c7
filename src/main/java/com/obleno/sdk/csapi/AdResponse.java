package com.obleno.sdk.csapi;

/**
 * One ad of a response. Both values are in seconds; position is where the ad starts in a podcast.
 */
public class AdResponse {
	public int position;
	public int duration;
}
