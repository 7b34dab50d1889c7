package com.obleno.sdk.csapi.adinfo.vo;

import com.obleno.sdk.csapi.tracking.AdTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The linear creative of an ad, with the values read from its ad element: its position in a
 * podcast and its context.
 */
public class AdResult {
	/**
	 * Null when the creative has no media file.
	 */
	public ArrayList<String> mediaFiles;
	public boolean hasMediaFiles;
	public String creativeId;
	public ArrayList<AdTracker> clickThroughs = new ArrayList<AdTracker>();
	public ArrayList<AdTracker> clickTrackings = new ArrayList<AdTracker>();
	public ArrayList<AdTracker> customClicks = new ArrayList<AdTracker>();
	/**
	 * In seconds.
	 */
	public int duration;
	public String altText;
	public HashMap<String, Object> trackingEvents = new HashMap<String, Object>();
	public String adParameters;
	public String apiFramework;
	public int sequence;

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
