/*
 * Groups ad nodes into a tree, then loads and flattens them into AdBundle lists. A composite plays
 * one of two roles: after setAdInfo it wraps one AdInfo, keeps that ad's media URL and owns an
 * AdInfoRequest with itself as listener; without setAdInfo it is a plain group of sibling ads.
 * load either executes the request, or starts every child composite's request and then checks for
 * completion. onAdRequestCompleted marks the node loaded and notifies its own listener once no
 * composite child is still pending, so completion climbs the tree. getAdInfos then gathers every
 * child's bundles once and, for a wrapper, merges each with the wrapper's impressions, systems,
 * extensions, clicks and tracking data.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.adinfo.cache.store.AdInfoCache;
import com.obleno.sdk.csapi.adinfo.request.AdInfoRequest;
import com.obleno.sdk.csapi.adinfo.vo.AdBundle;
import com.obleno.sdk.csapi.adinfo.vo.AdResult;
import com.obleno.sdk.csapi.adinfo.vo.LinearAdData;
import com.obleno.sdk.csapi.tracking.AdTracker;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.util.AdUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CompositeAdInfo extends AdInfoNode implements AdInfoListener {

	private static final String LOG_TAG2 = "c";

	public AdInfoRequest adRequest;
	public String wrapperUrl;

	/**
	 * Set from AdInfo.getFallbackValue, which always returns null.
	 */
	public String fallbackValue;

	/**
	 * Only CompositeAdInfo children have their requests started by load and their isLoaded flag
	 * checked; other nodes are only asked for bundles.
	 */
	protected ArrayList<AdInfoNode> children = new ArrayList<AdInfoNode>();
	protected AdInfo adInfo;
	public AdInfoListener listener;
	/**
	 * Cache for getAdInfos. It stays null until the first call, after which the same list is
	 * returned on every later call.
	 */
	private ArrayList loadedAds;

	public CompositeAdInfo() {
		adId = "composite";

	}

	/**
	 * Turns this node into a wrapper. After this, load executes the new request against adInfo's
	 * media URL, and getAdInfos merges every child bundle with adInfo.
	 */
	protected final void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
		wrapperUrl = adInfo.getMediaUrl();
		fallbackValue = AdInfo.getFallbackValue();
		adRequest = new AdInfoRequest();
		adRequest.listener = this;
	}

	@Override
	public final ArrayList<AdBundle> getAdInfos(AdInfoCache adInfoCache) {
		// Merging happens only for wrapper nodes, that is, after setAdInfo has set adInfo.
		boolean toMerge = (adInfo != null);

		// The list is built once. Later calls ignore their adInfoCache argument and return the
		// cached list, including any bundles merged during the first call.
		if (loadedAds == null) {
			loadedAds = new ArrayList();

			Iterator childIterator = children.iterator();
			while (childIterator.hasNext()) {
				// Children are visited in insertion order, and their bundles keep that order in
				// the result.
				Iterator adIterator = ((AdInfoNode) childIterator.next()).getAdInfos(adInfoCache).iterator();
				while (adIterator.hasNext()) {
					Object bundle = (AdBundle) adIterator.next();
					if (toMerge) {
						loadedAds.add(mergeAd((AdBundle) bundle, adInfoCache));
					} else {
						loadedAds.add(bundle);
					}
				}
			}
		}
		return loadedAds;
	}

	/**
	 * Null nodes are ignored.
	 */
	public final void addChild(AdInfoNode adInfo1) {
		if (adInfo1 != null) {
			children.add(adInfo1);
		}
	}

	@Override
	public final void onAdRequestCompleted() {
		Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG2,
				"adRequestCompleted");
		// With no request, this is a group node. It completes only when every composite child
		// reports isLoaded, and each child's completion calls back here to re-check.
		if (adRequest == null) {
			Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG2, "adrequest null");

			// loaded is set to true when a pending composite child is found, which holds back
			// completion.
			boolean loaded = false;
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) instanceof CompositeAdInfo) {
					if (!((CompositeAdInfo) children.get(i)).isLoaded) {
						loaded = true;
						break;
					}
				}
			}
			if (!loaded) {
				isLoaded = true;
				// There is no null check here, so listener must be set before the last composite
				// child completes.
				this.listener.onAdRequestCompleted();
			}
		} else {
			Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG2,
					"adRequest exists");

			// A wrapper node reacts by calling load with the request's tracking mode. It then
			// marks itself loaded and tells its listener, if one is set.
			load(adRequest.trackingMode);
			isLoaded = true;
			if (this.listener != null) {
				this.listener.onAdRequestCompleted();
			}
		}
	}

	@Override
	public final void onError(String err) {
		// Errors are passed up unchanged, and with no listener they are dropped.
		if (this.listener != null) {
			this.listener.onError(err);
		}
	}

	public final void load(AdData.TrackingMode clientSideTrackingEnable) {

		Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG2,
				"AdInfoComposite load");
		if (adRequest != null) {
			Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG2,
					"have adRequest wrapperUrl=" + this.wrapperUrl);
			adRequest.execute(this.wrapperUrl, clientSideTrackingEnable);
		} else {
			Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG2,
					"before multiple");

			Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG2,
					"multiple children length=" + children.size());

			// Each composite child needs adRequest set, meaning setAdInfo was called, before this
			// loop runs. This node becomes the child's listener, so the child's completion is
			// reported here.
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) instanceof CompositeAdInfo) {
					Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG2,
							"AdInfoComposite");
					CompositeAdInfo childComposite = (CompositeAdInfo) children
							.get(i);
					childComposite.listener = this;
					childComposite.adRequest.execute(childComposite.wrapperUrl, clientSideTrackingEnable);
				}
			}

			// Checks completion right away, so a group with no composite children completes within
			// this call.
			this.onAdRequestCompleted();
		}
	}

	/**
	 * Builds a new bundle whose identity fields (id, title, type, sequence and error URLs) come
	 * from the child, while the wrapper's impressions, ad system and extensions are added. The
	 * child's extras, videoImpressions and nonLinearAds lists are changed in place and shared with
	 * the result.
	 */
	private AdBundle mergeAd(AdBundle adBundle, AdInfoCache adInfoCache) {
		AdBundle mergeAdBundle = new AdBundle();

		mergeAdBundle.impressions = AdUrlUtils.mergeLists(adInfo.getImpressions(),
				adBundle.impressions);

		mergeAdBundle.externalImpressions = AdUrlUtils.mergeLists(adInfo.getExternalImpressions(),
				adBundle.externalImpressions);

		ArrayList<String> systems = new ArrayList<String>();
		// The wrapper contributes a one-item list holding its AdSystem text, which is null when
		// the wrapper has none.
		systems.add(adInfo.getAdSystem());
		mergeAdBundle.adSystems = AdUrlUtils.mergeLists(adBundle.adSystems, systems);

		mergeAdBundle.extensions = adBundle.extensions;

		{
			if (adInfo.getExtensions() != null) {
				mergeAdBundle.extensions += adInfo.getExtensions().toString();
			}

			// Video impressions of the wrapper are shifted and appended to the child's list
			if (null != adInfo.getVideoImpressions()) {

				for (int t = 0; t < adInfo.getVideoImpressions().size(); t++) {

					// Each wrapper impression's level rises by the level of the child's first
					// video impression, or by 1 when the child's type is "empty" or it has none.
					// For example, a child level of 2 turns a wrapper level of 0 into 2.
					// adBundle.adType must be non-null here.
					if (!adBundle.adType.equalsIgnoreCase("empty")
							&& adBundle.videoImpressions.size() > 0) {
						adInfo.getVideoImpressions().get(t).level += adBundle.videoImpressions.get(0).level;
					} else {
						adInfo.getVideoImpressions().get(t).level += 1;
					}
				}

				// This is assigned before the addAll and refers to the same list object, so the
				// merged bundle also sees the appended wrapper impressions.
				mergeAdBundle.videoImpressions = adBundle.videoImpressions;
				adBundle.videoImpressions.addAll(adInfo.getVideoImpressions());

			} else {
				mergeAdBundle.videoImpressions = adBundle.videoImpressions;
			}

		}

		AdResult adResult = adInfo.toAdResult(adInfoCache);

		// Wrapper clicks are appended to the child's extras lists in place. Tracking events go
		// through mergeMaps, with the wrapper's lists first.
		if (adBundle.extras != null && adResult != null) {
			adBundle.extras.clickThroughs.addAll(adResult.clickThroughs);
			adBundle.extras.clickTrackings.addAll(adResult.clickTrackings);
			adBundle.extras.customClicks.addAll(adResult.customClicks);
			adBundle.extras.trackingEvents = mergeMaps(adResult.trackingEvents, adBundle.extras.trackingEvents);

		}
		ArrayList<LinearAdData> linearAdList;

		// A wrapper entry without a static resource only adds its tracking events to all of the
		// child's non-linear entries. An entry with a static resource is itself appended to the
		// child's nonLinearAds, which must then be non-null.
		linearAdList = adInfo.getLinearAds(adInfoCache);

		if (linearAdList != null) {

			Iterator<LinearAdData> linearAdDataIterator = linearAdList
					.iterator();
			while (linearAdDataIterator.hasNext()) {
				LinearAdData linearAdData = linearAdDataIterator
						.next();

				if (linearAdData.staticResource == null) {

					if (adBundle.nonLinearAds != null) {
						for (Iterator i = adBundle.nonLinearAds
								.iterator(); i.hasNext();) {

							AdEntry nal = (NonLinearAdEntry) i.next();
							nal.setTrackingEvents(mergeMaps(linearAdData.trackingEvents, nal.getTrackingEvents()));

						}
					}

				} else {
					adBundle.nonLinearAds.add(linearAdData);
				}

			}
		}

		mergeAdBundle.extras = adBundle.extras;

		mergeAdBundle.nonLinearAds = adBundle.nonLinearAds;
		mergeAdBundle.companions = adBundle.companions;

		// The child's value wins when it is positive. For example, child 0 and wrapper 30 give 30,
		// while child 15 and wrapper 30 give 15.
		if (adBundle.maxNonLinearDuration <= 0)
			mergeAdBundle.maxNonLinearDuration = adInfo.getMaxNonLinearDuration();
		else
			mergeAdBundle.maxNonLinearDuration = adBundle.maxNonLinearDuration;

		mergeAdBundle.adType = adBundle.adType;
		mergeAdBundle.sequence = adBundle.sequence;

		mergeAdBundle.errorUrls = adBundle.errorUrls;

		mergeAdBundle.adId = adBundle.adId;
		mergeAdBundle.adTitle = adBundle.adTitle;
		mergeAdBundle.description = adBundle.description;

		return mergeAdBundle;

	}

	/**
	 * Both maps must be non-null, and any key present in both must map to ArrayLists. Example:
	 * {start:[a]} and {start:[b], end:[c]} give {start:[a,b], end:[c]}. pD's own list stays [a], so
	 * a wrapper merged into several ads gives each its own list.
	 */
	private static HashMap<String, Object> mergeMaps(
			HashMap<String, Object> pD, HashMap<String, Object> bD) {
		HashMap<String, Object> merged = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : pD.entrySet()) {

			// A key whose value in bD is null counts as absent, so it keeps pD's value alone.
			if (bD.get(e.getKey()) != null) {

				ArrayList list = new ArrayList((ArrayList) e.getValue());
				list.addAll((ArrayList) bD.get(e.getKey()));
				merged.put(e.getKey(), list);
			} else {

				merged.put(e.getKey(), pD.get(e.getKey()));
			}

		}

		// Adds keys found only in bD, and fills any key whose pD value was null.
		for (Map.Entry<String, Object> e : bD.entrySet()) {
			if (merged.get(e.getKey()) == null) {
				merged.put(e.getKey(), bD.get(e.getKey()));
			}
		}

		return merged;
	}

}
