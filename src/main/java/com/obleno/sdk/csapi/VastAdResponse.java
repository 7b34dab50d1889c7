package com.obleno.sdk.csapi;

import com.obleno.sdk.csapi.adinfo.vast.ads.companion.CompanionAd;
import com.obleno.sdk.csapi.adinfo.vo.AdBundle;
import com.obleno.sdk.csapi.tracking.AdTrackingEvent;
import com.obleno.sdk.csapi.tracking.TrackingEventDispatcher;

import java.util.ArrayList;

/**
 * One ad of a VAST or DAAST response, with the dispatcher that fires its tracking URLs.
 */
public class VastAdResponse extends AdResponse {
	public ArrayList<String> mediaFiles;
	public String mediaFile;
	public String clickThru;
	public String context;
	public ArrayList<CompanionAd> companionAds;
	public ArrayList<AdTrackingEvent> trackingEvents;
	public String adID;
	public String adSystem;
	public String adTitle;
	public AdBundle ad;
	public TrackingEventDispatcher trackingDispatcher;
}
