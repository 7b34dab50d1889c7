/*
 * A non-linear creative that adds a suggested minimum duration, a static resource and a resource
 * list to the base entry, and shares the base tracking map.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.csapi.adinfo.vo.VastTime;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A non-linear creative, shown beside the content.
 */
public class NonLinearAdEntry extends AdEntry {
	public VastTime minSuggestedDuration;
	public String staticResource;
	public ArrayList<String> resources = new ArrayList<String>();

	/**
	 * The same map as getTrackingEvents, not a separate non-linear one.
	 */
	public HashMap<String, Object> getNonLinearTrackingEvents() {
		return trackingEvents;
	}

	public VastTime getMinSuggestedDuration() {
		return minSuggestedDuration;
	}

	public String getStaticResource() {
		return staticResource;
	}

	public ArrayList<String> getResources() {
		return resources;
	}
}
