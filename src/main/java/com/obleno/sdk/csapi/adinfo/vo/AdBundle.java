package com.obleno.sdk.csapi.adinfo.vo;

import com.obleno.sdk.csapi.adinfo.AdEntry;
import com.obleno.sdk.csapi.adinfo.vast.ads.companion.CompanionAd;
import com.obleno.sdk.csapi.tracking.AdTracker;
import com.obleno.sdk.csapi.tracking.AdTrackingEvent;
import com.obleno.sdk.csapi.tracking.TrackingData;

import java.util.ArrayList;

/**
 * Everything about one ad, with what its wrappers add. The fields from ad down are filled by the
 * bundle cache from the others once every wrapper is merged.
 */
public class AdBundle {
	public String adId;
	public String adTitle;
	public String description;
	public String adType;
	public int sequence;
	public ArrayList<AdTracker> impressions = new ArrayList<AdTracker>();
	public ArrayList<AdTracker> externalImpressions = new ArrayList<AdTracker>();
	public ArrayList<AdTracker> videoImpressions = new ArrayList<AdTracker>();
	public ArrayList<String> adSystems = new ArrayList<String>();
	public String extensions = "";
	public AdResult extras;
	public ArrayList<AdEntry> nonLinearAds = new ArrayList<AdEntry>();
	public ArrayList<CompanionAd> companions = new ArrayList<CompanionAd>();
	public int maxNonLinearDuration;
	public ArrayList<String> errorUrls = new ArrayList<String>();

	public AdResult ad;
	public int position;
	public String context;
	public String skipOffset;
	public String impressionUrl;
	public String adSystem;
	public ArrayList<CompanionAd> companionAds;
	public ArrayList<AdTrackingEvent> trackingEvents;
	public TrackingData trackingInfo;
}
