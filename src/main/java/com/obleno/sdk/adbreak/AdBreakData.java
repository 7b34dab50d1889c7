package com.obleno.sdk.adbreak;

import com.obleno.sdk.csapi.AdResponse;

/**
 * The ad played in one ad break of a podcast.
 */
public class AdBreakData {
	public final AdResponse response;

	private AdBreakData(AdResponse response) {
		this.response = response;
	}

	public static AdBreakData fromResponse(AdResponse response) {
		return new AdBreakData(response);
	}
}
