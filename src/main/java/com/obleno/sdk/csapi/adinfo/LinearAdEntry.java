package com.obleno.sdk.csapi.adinfo;

import java.util.ArrayList;

/**
 * A linear creative: the audio or video played as the ad, with the URLs of its media files.
 */
public class LinearAdEntry extends AdEntry {
	public ArrayList<String> mediaFiles = new ArrayList<String>();

	public ArrayList<String> getMediaFiles() {
		return mediaFiles;
	}
}
