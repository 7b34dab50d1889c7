/*
 * Turns a loaded ad tree into its final list of AdBundles. getBundles asks the root for its
 * bundles once per AdInfoCache, and complete then copies each bundle's extras into its flat fields
 * and builds its TrackingData.
 */
package com.obleno.sdk.csapi.adinfo.cache;

import com.obleno.sdk.csapi.adinfo.AdInfoNode;
import com.obleno.sdk.csapi.adinfo.cache.store.AdInfoCache;
import com.obleno.sdk.csapi.adinfo.vo.AdBundle;
import com.obleno.sdk.csapi.adinfo.vo.AdResult;
import com.obleno.sdk.csapi.tracking.AdTracker;
import com.obleno.sdk.csapi.tracking.AdTrackingEvent;
import com.obleno.sdk.csapi.tracking.TrackingData;

import java.util.ArrayList;

/**
 * The ads of a loaded response tree, each with its tracking data.
 */
public class BundleCache {
	private final AdInfoNode root;

	public BundleCache(AdInfoNode root) {
		this.root = root;
	}

	/**
	 * Builds the ads into the cache on the first call and returns the cached list after that.
	 */
	public ArrayList<AdBundle> getBundles(AdInfoCache adInfoCache) {
		// The result is remembered in the cache passed in, not here, so a fresh AdInfoCache builds
		// the list again from the root.
		if (adInfoCache.bundles == null) {
			ArrayList<AdBundle> bundles = root.getAdInfos(adInfoCache);
			for (AdBundle bundle : bundles) {
				complete(bundle);
			}
			adInfoCache.bundles = bundles;
		}
		return adInfoCache.bundles;
	}

	private static void complete(AdBundle bundle) {
		// A bundle without extras gets an empty AdResult; its tracking map starts empty, so the
		// reads below need no null check on ad.
		AdResult ad = bundle.extras != null ? bundle.extras : new AdResult();
		bundle.ad = ad;
		bundle.position = ad.position;
		bundle.context = ad.context;
		bundle.skipOffset = ad.skipOffset;
		bundle.companionAds = bundle.companions;
		bundle.adSystem = bundle.adSystems.isEmpty() ? null : bundle.adSystems.get(0);
		bundle.impressionUrl = firstUrl(bundle.impressions);
		ad.clickTrackingUrl = firstUrl(ad.clickTrackings);
		// A missing "creativeview" key gives null, which firstUrl turns into a null URL.
		ad.viewTrackingUrl = firstUrl((ArrayList<AdTracker>) ad.trackingEvents.get("creativeview"));
		ad.adUrl = ad.mediaFiles == null || ad.mediaFiles.isEmpty() ? null : ad.mediaFiles.get(0);
		bundle.trackingEvents = new ArrayList<AdTrackingEvent>();
		// One AdTrackingEvent per event name, in the HashMap's iteration order, which is
		// unspecified.
		for (String event : ad.trackingEvents.keySet()) {
			bundle.trackingEvents.add(new AdTrackingEvent(event));
		}

		TrackingData trackingInfo = new TrackingData();
		trackingInfo.impressionTrackers = bundle.impressions;
		trackingInfo.eTagImpressionTrackers = bundle.externalImpressions;
		trackingInfo.clickTrackers = ad.clickTrackings;
		trackingInfo.trackingEvents = ad.trackingEvents;
		bundle.trackingInfo = trackingInfo;
	}

	/**
	 * Only the first tracker counts; a null or empty list gives null.
	 */
	private static String firstUrl(ArrayList<AdTracker> trackers) {
		return trackers == null || trackers.isEmpty() ? null : trackers.get(0).getUrl();
	}
}
