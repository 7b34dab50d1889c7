/*
 * Holds one parsed Ad element from an ad response, along with linear, non-linear and companion
 * entry lists, and turns that data into result objects. The constructor only reads the id
 * attribute, and the entry lists start empty in this base class. Most getters here log an error
 * and return a default, so callers get real values only from subclass overrides. toAdResult reads
 * the first linear entry, and getLinearAds reads every non-linear entry; each copies fields into a
 * fresh value object and returns null when its source list is empty. The XML getters search the
 * stored element's descendants, so they need the constructor to have received a non-null element.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.csapi.adinfo.cache.AdCacheHandler;
import com.obleno.sdk.csapi.adinfo.cache.store.AdInfoCache;
import com.obleno.sdk.csapi.adinfo.vast.ads.LinearAd;
import com.obleno.sdk.csapi.adinfo.vast.ads.companion.CompanionAd;
import com.obleno.sdk.csapi.adinfo.vo.AdResult;
import com.obleno.sdk.csapi.adinfo.vo.LinearAdData;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveAdInfo;
import com.obleno.sdk.csapi.settings.global.GlobalSettings;
import com.obleno.sdk.csapi.tracking.AdTracker;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.util.AdUrlUtils;
import com.obleno.sdk.utils.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdInfo {
	private static final String LOG_TAG = "a";
	/**
	 * toAdResult casts entries here to LinearAdEntry, so only that type may be stored.
	 */
	protected ArrayList<AdEntry> linearAds = new ArrayList<AdEntry>();
	/**
	 * getLinearAds casts every entry here to NonLinearAdEntry, so only that type may be stored.
	 */
	protected ArrayList<AdEntry> nonLinearAds = new ArrayList<AdEntry>();
	protected ArrayList<CompanionAd> companions = new ArrayList<CompanionAd>();

	protected Element adXml;
	protected String adId;

	protected ArrayList<AdTracker> videoImpressions;
	protected int maxNonLinearDuration;
	protected String tag;
	protected ArrayList<AdTracker> impressions;
	protected InteractiveAdInfo interactive;

	/**
	 * A missing or empty id attribute becomes "-", since DOM getAttribute gives "" for an absent
	 * attribute. A null element is only logged, which leaves adId and adXml null.
	 */
	public AdInfo(Element adXml) {

		this.adXml = adXml;
		if (null != adXml) {
			String id = adXml.getAttribute("id");
			if (id != null && !id.equals("")) {
				adId = id;
			} else {
				adId = "-";
			}
		} else {
			Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "adXml is null");
		}
	}

	/**
	 * This method is static, so it cannot be overridden. It always logs an error and returns null,
	 * and CompositeAdInfo.setAdInfo stores that null as its fallbackValue.
	 */
	public static String getFallbackValue() {
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "265 Override!");
		return null;
	}

	/**
	 * Static like getFallbackValue, so every caller gets a new empty list no matter which ad it is
	 * called through.
	 */
	public static ArrayList<AdTracker> getExternalImpressions() {
		Logger.log(
				LoggingBehavior.ERRORS,
				LOG_TAG,
				"External tag impression requested from an ad (VAST) which is not implementing it");
		return new ArrayList<AdTracker>();
	}

	/**
	 * Returns null unless a subclass overrides it. CompositeAdInfo.setAdInfo keeps this value as
	 * the URL its request loads.
	 */
	public String getMediaUrl() {
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "279 Override!");
		return null;
	}

	/**
	 * Builds the result from the first linear entry only, and any further linear entries are
	 * ignored. Returns null when there is no linear entry.
	 */
	public final AdResult toAdResult(AdInfoCache adInfoCache) {
		if (linearAds.size() > 0) {
			AdResult adResult = new AdResult();
			new AdCacheHandler(adInfoCache);

			LinearAdEntry lad = (LinearAdEntry) linearAds.get(0);

			// mediaFiles is copied only from a non-empty list. Otherwise AdResult's own initial
			// value stays in place, and hasMediaFiles below reflects that value.
			if (lad.getMediaFiles() != null && lad.getMediaFiles().size() > 0) {
				adResult.mediaFiles = lad.getMediaFiles();
			}
			adResult.creativeId = lad.getCreativeId();

			adResult.clickThroughs = lad.getClickThroughs();

			adResult.clickTrackings = lad.getClickTrackings();
			adResult.customClicks = lad.getCustomClicks();

			adResult.duration = lad.getDuration();
			adResult.altText = lad.getAltText();

			adResult.trackingEvents = lad.getTrackingEvents();

			adResult.adParameters = lad.getAdParameters();

			adResult.apiFramework = lad.getApiFramework();

			adResult.hasMediaFiles = (adResult.mediaFiles != null);
			adResult.sequence = lad.sequence;
			return adResult;
		}
		return null;
	}

	/**
	 * Returns null unless overridden. CompositeAdInfo.mergeAd treats null as meaning the wrapper
	 * has no video impressions.
	 */
	public ArrayList<AdTracker> getVideoImpressions() {
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "259 Override!");
		return null;
	}

	/**
	 * 
	 * @fn getImpressions()
	 * @brief method which returns the ad's impressions
	 * @return ArrayList<AdTracker> (list of AdTracker objects for impressions)
	 */
	public ArrayList<AdTracker> getImpressions() {
		// The base version logs an error yet still returns the impressions field, which this class
		// never assigns.
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG,
				"229 Override! impressions has to be present");
		return impressions;
	}

	/**
	 * This -1 reaches the merged bundle in mergeAd whenever the child bundle's own duration is not
	 * positive.
	 */
	public int getMaxNonLinearDuration() {
		Logger.log(
				LoggingBehavior.ERRORS,
				LOG_TAG,
				"252 Override! maxNonLinearDuration was requested from an ad which is not implementing it");
		return -1;
	}

	public String getSkipOffset() {
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "286 Override!");
		return "";
	}

	public int getMinDuration() {
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "286 Override!");
		return -1;
	}

	/**
	 * Builds one LinearAdData per element of nonLinearAds, in list order, and returns null when
	 * that list is empty.
	 */
	public final ArrayList<LinearAdData> getLinearAds(AdInfoCache adInfoCache) {
		if (nonLinearAds.size() > 0) {

			new AdCacheHandler(adInfoCache);
			ArrayList<AdEntry> priorityAds = nonLinearAds;

			if (priorityAds.size() == 0) {
				int index = 0;
				if (this instanceof LinearAd) {
					int bestValue = 100000;
					int offSet = 0;
					for (int i = index; i < nonLinearAds.size(); i++) {
						// offset value computed
						offSet = ((NonLinearAdEntry) nonLinearAds.get(i))
								.getMinSuggestedDuration().seconds
								- Math.round(GlobalSettings.refreshWindow / 5);

						// checks if offset value is smaller than the prev one
						// and if it is larger than 0
						if (offSet < bestValue && offSet > 0) {
							bestValue = offSet;
							index = i;
						}
					}
				}

				priorityAds = new ArrayList<AdEntry>();
				priorityAds.add(nonLinearAds.get(index));
			}

			int arraySize = priorityAds.size();
			ArrayList<LinearAdData> adInfos = new ArrayList<LinearAdData>();

			for (int i = 0; i < arraySize; i++) {
				LinearAdData adInfo = new LinearAdData();
				adInfo.sequence = ((NonLinearAdEntry) priorityAds.get(i)).sequence;
				adInfo.creativeId = ((NonLinearAdEntry) priorityAds.get(i)).getCreativeId();

				adInfo.clickThroughs = ((NonLinearAdEntry) priorityAds.get(i)).getClickThroughs();
				adInfo.clickTrackings = ((NonLinearAdEntry) priorityAds.get(i)).getClickTrackings();
				adInfo.customClicks = ((NonLinearAdEntry) priorityAds.get(i)).getCustomClicks();

				adInfo.duration = ((NonLinearAdEntry) priorityAds.get(i)).getDuration();
				adInfo.altText = ((NonLinearAdEntry) priorityAds.get(i)).getAltText();

				// This takes the entry's non-linear tracking events. mergeAd folds them into the
				// child's entries when staticResource is null.
				adInfo.trackingEvents = ((NonLinearAdEntry) priorityAds.get(i)).getNonLinearTrackingEvents();

				adInfo.adParameters = ((NonLinearAdEntry) priorityAds.get(i)).getAdParameters();

				adInfo.apiFramework = ((NonLinearAdEntry) priorityAds.get(i)).getApiFramework();

				adInfo.minSuggestedDuration = ((NonLinearAdEntry) priorityAds.get(i)).getMinSuggestedDuration();
				adInfo.staticResource = ((NonLinearAdEntry) priorityAds.get(i)).getStaticResource();
				adInfo.resources = ((NonLinearAdEntry) priorityAds.get(i)).getResources();
				// resources and originalResources both take the result of the same getResources()
				// call.
				adInfo.originalResources = ((NonLinearAdEntry) priorityAds.get(i)).getResources();
				// hasResource needs both a static resource and a minimum suggested duration; if
				// either is null, it is false.
				adInfo.hasResource = (((NonLinearAdEntry) priorityAds.get(i)).getStaticResource() != null
						&& ((NonLinearAdEntry) priorityAds.get(i)).getMinSuggestedDuration() != null);

				adInfos.add(adInfo);
			}

			return adInfos;
		}

		return null;
	}

	public final String getAdId() {
		return adId;
	}

	/**
	 * Returns the text of the first AdSystem element anywhere below adXml, but only after XmlUtils
	 * reports a value with content. Otherwise it logs and returns null.
	 */
	public final String getAdSystem() {
		String sElement = XmlUtils.getElementValue(adXml, "AdSystem");
		if (sElement != null && AdUrlUtils.hasContent(sElement)) {
			return adXml.getElementsByTagName("AdSystem").item(0)
					.getTextContent();
		}
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "There is no AdSystem!");
		return null;
	}

	/**
	 * Uses the same lookup as getAdSystem, applied to the first AdTitle element.
	 */
	public final String getAdTitle() {
		String sElement = XmlUtils.getElementValue(adXml, "AdTitle");
		if (sElement != null && AdUrlUtils.hasContent(sElement)) {
			return adXml.getElementsByTagName("AdTitle").item(0)
					.getTextContent();
		}
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "There is no AdSystem!");
		return null;
	}

	/**
	 * Only the first Extensions element below adXml is used, and its Extension nodes come from
	 * XmlUtils.getNodeList. Null means no Extensions element exists.
	 */
	public final NodeList getExtensions() {
		if (adXml.getElementsByTagName("Extensions") != null
				&& adXml.getElementsByTagName("Extensions").getLength() > 0) {
			return XmlUtils.getNodeList(
					((Element) adXml.getElementsByTagName("Extensions").item(0)),
					"Extension", true);
		}

		return null;
	}

	/**
	 * Returns the field itself, so any change a caller makes to the list is seen by this object.
	 */
	public final ArrayList<CompanionAd> getCompanions() {
		return companions;
	}

	/**
	 * Logs an error yet returns the interactive field, which this class never assigns.
	 */
	public InteractiveAdInfo getInteractive() {
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG,
				"229 Override! interactive has to be present");
		return interactive;
	}

}
