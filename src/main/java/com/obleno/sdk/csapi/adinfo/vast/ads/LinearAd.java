/*
 * Reads a VAST or DAAST Ad element into tracker lists and linear creative entries, and records the
 * wrapped URL or first media file, the error URLs, and the position and context Extensions.
 * toBundle then packs these values into an AdBundle whose extras hold the ad-level values, for
 * BundleCache to flatten later.
 */
package com.obleno.sdk.csapi.adinfo.vast.ads;

import com.obleno.sdk.csapi.adinfo.AdInfo;
import com.obleno.sdk.csapi.adinfo.LinearAdEntry;
import com.obleno.sdk.csapi.adinfo.cache.store.AdInfoCache;
import com.obleno.sdk.csapi.adinfo.vo.AdBundle;
import com.obleno.sdk.csapi.adinfo.vo.AdResult;
import com.obleno.sdk.csapi.adinfo.vo.VastTime;
import com.obleno.sdk.csapi.tracking.AdTracker;
import com.obleno.sdk.utils.XmlUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * An Ad element of a VAST or DAAST response, InLine or Wrapper, read with its linear creatives.
 * Besides the standard elements it reads two Extensions: type "position" (where the ad starts in a
 * podcast, in seconds or HH:MM:SS) and type "context".
 */
public class LinearAd extends AdInfo {
	private String mediaUrl;
	private String skipOffset = "";
	private int position;
	private String context;
	private final ArrayList<String> errorUrls = new ArrayList<String>();

	public LinearAd(Element adXml) {
		super(adXml);
		// getElementsByTagName searches all descendants, so Impression elements at any depth under
		// the Ad count.
		impressions = trackers(adXml, "Impression", "impression");
		NodeList creatives = adXml.getElementsByTagName("Creative");
		for (int i = 0; i < creatives.getLength(); i++) {
			Element creative = (Element) creatives.item(i);
			// Only creatives in which a Linear element is found produce an entry.
			Element linear = XmlUtils.getChildElement(creative, "Linear", false);
			if (linear != null) {
				linearAds.add(readLinear(creative, linear));
			}
		}
		// A wrapper's VASTAdTagURI wins; without it the first media file of the first linear
		// creative is used, and the value is null when neither exists.
		mediaUrl = XmlUtils.getElementValue(adXml, "VASTAdTagURI");
		if (mediaUrl == null && linearAds.size() > 0 && ((LinearAdEntry) linearAds.get(0)).mediaFiles.size() > 0) {
			mediaUrl = ((LinearAdEntry) linearAds.get(0)).mediaFiles.get(0);
		}
		NodeList errors = adXml.getElementsByTagName("Error");
		for (int i = 0; i < errors.getLength(); i++) {
			// Each Error text is trimmed; a blank one is kept as an empty string.
			errorUrls.add(errors.item(i).getTextContent().trim());
		}
		NodeList extensions = adXml.getElementsByTagName("Extension");
		for (int i = 0; i < extensions.getLength(); i++) {
			Element extension = (Element) extensions.item(i);
			// If several Extensions have this type, the last one wins; with none, position stays
			// 0. For example, "00:01:30" gives 90 seconds.
			if (extension.getAttribute("type").equals("position")) {
				position = new VastTime(extension.getTextContent()).seconds;
			} else if (extension.getAttribute("type").equals("context")) {
				// The last context Extension wins; with none, context stays null.
				context = extension.getTextContent().trim();
			}
		}
	}

	private LinearAdEntry readLinear(Element creative, Element linear) {
		LinearAdEntry entry = new LinearAdEntry();
		entry.sequence = new VastTime(creative.getAttribute("sequence")).seconds;
		entry.creativeId = creative.getAttribute("id");
		// Stored in seconds; for example, a Duration of 00:00:30 gives 30.
		entry.duration = new VastTime(XmlUtils.getElementValue(linear, "Duration")).seconds;
		entry.adParameters = XmlUtils.getElementValue(linear, "AdParameters");
		NodeList mediaFiles = linear.getElementsByTagName("MediaFile");
		for (int i = 0; i < mediaFiles.getLength(); i++) {
			Element mediaFile = (Element) mediaFiles.item(i);
			entry.mediaFiles.add(mediaFile.getTextContent().trim());
			// When several media files carry the attribute, the last one wins.
			if (mediaFile.hasAttribute("apiFramework")) {
				entry.apiFramework = mediaFile.getAttribute("apiFramework");
			}
		}
		entry.clickThroughs = trackers(linear, "ClickThrough", "clickthrough");
		entry.clickTrackings = trackers(linear, "ClickTracking", "clicktracking");
		entry.customClicks = trackers(linear, "CustomClick", "customclick");
		NodeList trackings = linear.getElementsByTagName("Tracking");
		for (int i = 0; i < trackings.getLength(); i++) {
			Element tracking = (Element) trackings.item(i);
			// Lower-casing with Locale.ROOT gives the same key on every device locale, so
			// "firstQuartile" and "FIRSTQUARTILE" both map to "firstquartile".
			String event = tracking.getAttribute("event").toLowerCase(Locale.ROOT);
			// The list is created the first time an event appears, and repeated events append in
			// document order.
			if (!entry.trackingEvents.containsKey(event)) {
				entry.trackingEvents.put(event, new ArrayList<AdTracker>());
			}
			((ArrayList<AdTracker>) entry.trackingEvents.get(event)).add(new AdTracker(tracking.getTextContent(), event));
		}
		// skipOffset belongs to the ad, not the creative: a later Linear with the attribute
		// overwrites it, and it stays "" when no Linear has one.
		if (linear.hasAttribute("skipoffset")) {
			skipOffset = linear.getAttribute("skipoffset");
		}
		return entry;
	}

	/**
	 * Each matching descendant becomes a tracker tagged with trackingId; the list is empty, never
	 * null, when none match.
	 */
	private static ArrayList<AdTracker> trackers(Element parent, String tag, String trackingId) {
		ArrayList<AdTracker> trackers = new ArrayList<AdTracker>();
		NodeList elements = parent.getElementsByTagName(tag);
		for (int i = 0; i < elements.getLength(); i++) {
			trackers.add(new AdTracker(elements.item(i).getTextContent(), trackingId));
		}
		return trackers;
	}

	/**
	 * The wrapped response's URL (VASTAdTagURI) for a wrapper, else the first media file.
	 */
	@Override
	public String getMediaUrl() {
		return mediaUrl;
	}

	@Override
	public ArrayList<AdTracker> getImpressions() {
		return impressions;
	}

	/**
	 * This ad as one bundle, before any wrapper adds to it.
	 */
	public AdBundle toBundle(AdInfoCache adInfoCache) {
		AdBundle bundle = new AdBundle();
		bundle.adId = getAdId();
		bundle.adTitle = getAdTitle();
		bundle.description = XmlUtils.getElementValue(adXml, "Description");
		bundle.impressions = impressions;
		bundle.adSystems.add(getAdSystem());
		// A null result marks the bundle "empty" and puts an empty AdResult in extras, so extras
		// is never null.
		AdResult result = toAdResult(adInfoCache);
		bundle.adType = result == null ? "empty" : "linear";
		bundle.extras = result == null ? new AdResult() : result;
		// Ad-level values go onto extras; BundleCache.complete later copies them into the bundle's
		// own fields.
		bundle.extras.skipOffset = skipOffset;
		bundle.extras.position = position;
		bundle.extras.context = context;
		// For an empty result this is the int default, 0.
		bundle.sequence = bundle.extras.sequence;
		// The non-linear entries are copied into the bundle's list, but companions and errorUrls
		// below are this ad's own list objects, shared with the bundle.
		bundle.nonLinearAds.addAll(nonLinearAds);
		bundle.companions = companions;
		bundle.errorUrls = errorUrls;
		return bundle;
	}
}
