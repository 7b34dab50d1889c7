package com.obleno.sdk.csapi.adinfo.vo;

import com.obleno.sdk.csapi.adinfo.AdEntry;

import java.util.ArrayList;

/**
 * The linear creative of an ad, with the values read from its ad element: its position in a
 * podcast and its context.
 */
public class AdResult extends AdEntry {
	/**
	 * Null when the creative has no media file.
	 */
	public ArrayList<String> mediaFiles;
	public boolean hasMediaFiles;

	public String clickTrackingUrl;
	public String viewTrackingUrl;
	public String adUrl;
	public String skipOffset;
	/**
	 * Seconds from the start of the podcast.
	 */
	public int position;
	public String context;
}
