/*
 * Base of the creative types read from an ad: parsers fill the public fields directly, and every
 * getter returns the field object itself, so a change made through a returned list or map shows in
 * the entry.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.csapi.tracking.AdTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One creative of an ad. trackingEvents holds, under a lower-case event name, an ArrayList of
 * {@link AdTracker}.
 */
public abstract class AdEntry {
	/**
	 * Read from the creative's sequence attribute with the same VastTime reader used for times.
	 */
	public int sequence;
	public String creativeId;
	public ArrayList<AdTracker> clickThroughs = new ArrayList<AdTracker>();
	public ArrayList<AdTracker> clickTrackings = new ArrayList<AdTracker>();
	public ArrayList<AdTracker> customClicks = new ArrayList<AdTracker>();
	/**
	 * In seconds.
	 */
	public int duration;
	public String altText;
	/**
	 * Values are untyped, so readers cast them; BundleCache casts the "creativeview" value to
	 * ArrayList<AdTracker>, so other value types would fail there.
	 */
	public HashMap<String, Object> trackingEvents = new HashMap<String, Object>();
	public String adParameters;
	public String apiFramework;

	public String getCreativeId() {
		return creativeId;
	}

	public ArrayList<AdTracker> getClickThroughs() {
		return clickThroughs;
	}

	public ArrayList<AdTracker> getClickTrackings() {
		return clickTrackings;
	}

	public ArrayList<AdTracker> getCustomClicks() {
		return customClicks;
	}

	public int getDuration() {
		return duration;
	}

	public String getAltText() {
		return altText;
	}

	public HashMap<String, Object> getTrackingEvents() {
		return trackingEvents;
	}

	/**
	 * Replaces the map; getNonLinearTrackingEvents reads the same field, so it sees the new map
	 * too.
	 */
	public void setTrackingEvents(HashMap<String, Object> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}

	public String getAdParameters() {
		return adParameters;
	}

	public String getApiFramework() {
		return apiFramework;
	}
}
