/*
 * Serves as the base node of a tree of parsed ads and holds the static factory that turns a
 * response's root element into such a node. parseAd picks a protocol and version from the root
 * tag, and in client-side tracking mode it fires a root-level DAAST Error URL. When several Ad
 * elements are found, it builds a CompositeAdInfo of WrapperAd or InlineAd children; when one is
 * found, it builds a single WrapperAd or InlineAd. The base listener callbacks only log, and
 * getAdInfos returns null unless overridden. adId and isLoaded are the state that subclasses read
 * and set.
 */
package com.obleno.sdk.csapi.adinfo;

import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.adinfo.cache.store.AdInfoCache;
import com.obleno.sdk.csapi.adinfo.vast.ads.WrapperAd;
import com.obleno.sdk.csapi.adinfo.vast.ads.InlineAd;
import com.obleno.sdk.csapi.adinfo.vo.AdBundle;
import com.obleno.sdk.csapi.adinfo.vo.ProtocolInfo;
import com.obleno.sdk.csapi.tracking.AdTracker;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdInfoNode implements AdInfoListener {
	private static final String LOG_TAG = "b";

	/**
	 * Starts empty, and CompositeAdInfo sets it to "composite".
	 */
	public String adId = "";
	/**
	 * CompositeAdInfo reads this on its child composites to decide whether all of them have
	 * completed.
	 */
	protected boolean isLoaded = false;

	/**
	 * Returns null in this base class. CompositeAdInfo.getAdInfos iterates each child's result, so
	 * every child it holds needs a non-null list here.
	 */
	public ArrayList<AdBundle> getAdInfos(AdInfoCache adInfoCache) {
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "46 Override");
		return null;
	}

	@Override
	public void onAdRequestCompleted() {
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "Override 213");

	}

	@Override
	public void onError(String err) {
		Logger.log(LoggingBehavior.ERRORS, LOG_TAG, "Override 219");

	}

	/**
	 * Picks the protocol from the root tag. "template" maps to VAST 1.1, DAAST maps to 1.0, and
	 * any other tag maps to OBLENO 1.6, which yields null because only VAST and DAAST are parsed
	 * below.
	 */
	public static AdInfoNode parseAd(Element adNode, AdData.TrackingMode clientSideTrackingEnable) {
		ProtocolInfo protocolInfo;

		// Tag names are compared without regard to case.
		if (adNode.getTagName().equalsIgnoreCase("template")) {
			protocolInfo = new ProtocolInfo(
					AdRequestParameters.OblenoProtocolType.VAST.toString(),
					AdRequestParameters.OblenoProtocolVersion.V11.toString());
		} else if (adNode.getTagName().equalsIgnoreCase(
				AdRequestParameters.OblenoProtocolType.VAST.toString())) {
			String version = adNode
					.getAttribute("version");

			// Under DOM, a missing version attribute reads as "". That value, and any other
			// besides "3.0" or "4.0" (for example "2.0" or "3.1"), selects V20.
			switch (version) {
			case "3.0":
				protocolInfo = new ProtocolInfo(
						AdRequestParameters.OblenoProtocolType.VAST.toString(),
						AdRequestParameters.OblenoProtocolVersion.V30
								.toString());
				break;
			case "4.0":
				protocolInfo = new ProtocolInfo(
						AdRequestParameters.OblenoProtocolType.VAST.toString(),
						AdRequestParameters.OblenoProtocolVersion.V40
								.toString());
				break;
			default:
				protocolInfo = new ProtocolInfo(
						AdRequestParameters.OblenoProtocolType.VAST.toString(),
						AdRequestParameters.OblenoProtocolVersion.V20
								.toString());
				break;
			}

		} else if (adNode.getTagName().equalsIgnoreCase(
				AdRequestParameters.OblenoProtocolType.DAAST.toString())) {

			protocolInfo = new ProtocolInfo(
					AdRequestParameters.OblenoProtocolType.DAAST.toString(),
					AdRequestParameters.OblenoProtocolVersion.V10
							.toString());
		} else {
			protocolInfo = new ProtocolInfo(
					AdRequestParameters.OblenoProtocolType.OBLENO.toString(),
					AdRequestParameters.OblenoProtocolVersion.V16
							.toString());

		}

		if (protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.VAST.toString())
				|| protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString())) {

			// in client side tracking mode, a DAAST response fires its Error tracker
			if (protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString())) {
				// Only DAAST roots in CLIENT_SIDE mode reach this point; VAST roots skip it.
				if (clientSideTrackingEnable == AdData.TrackingMode.CLIENT_SIDE) {
					final NodeList errorList = adNode.getElementsByTagName("Error");
					int errorIndex = 0;
					// Skips Error elements nested inside Ad elements and stops at the first one
					// whose parent is the root itself. If none exists, errorIndex ends equal to
					// the list length and nothing is fired.
					while (errorList != null && errorIndex < errorList.getLength()
							&& errorList.item(errorIndex).getParentNode() != adNode) {
						errorIndex++;
					}
					if (errorList != null && errorIndex < errorList.getLength()) {
						String url = null;
						try {
							url = errorList.item(errorIndex).getTextContent();
						} catch (Exception e) {
							Logger.log(LoggingBehavior.ERRORS, LOG_TAG,
									"Error getting error tag ");
						}
						AdTracker.fireUrl(url);
					}
				}
			}

			// getElementsByTagName searches all descendants, so this counts every Ad element under
			// the root, not only direct children.
			int numberOfAds = adNode.getElementsByTagName("Ad").getLength();

			Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG, "numberOfAds="
					+ numberOfAds);

			if (numberOfAds > 1) {
				CompositeAdInfo composite = new CompositeAdInfo();

				// && binds tighter than ||, so DAAST passes regardless of version, while VAST
				// needs 4.0, 3.0 or 2.0. A "template" root (VAST 1.1) with two Ad elements
				// therefore returns a composite with no children.
				if (protocolInfo.type
						.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString().toLowerCase(Locale.ROOT))
						|| protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.VAST.toString().toLowerCase(Locale.ROOT))
						&& (protocolInfo.version
						.equals(AdRequestParameters.OblenoProtocolVersion.V40.toString())
								|| protocolInfo.version
								.equals(AdRequestParameters.OblenoProtocolVersion.V30.toString()) || protocolInfo.version
								.equals(AdRequestParameters.OblenoProtocolVersion.V20.toString()))) {

					NodeList adXMLs = adNode
							.getElementsByTagName("Ad");

					for (int i = 0; i < adXMLs.getLength(); i++) {
						Element adXML = (Element) adXMLs.item(i);

						// findChildTagName decides between Wrapper and InLine; any result other
						// than "Wrapper" is parsed as an inline ad.
						if (XmlUtils
								.findChildTagName(adXML, "Wrapper",
										"InLine")
								.equalsIgnoreCase(
										"Wrapper")) {
							composite.addChild(new WrapperAd(adXML));
						} else {
							composite.addChild(new InlineAd(adXML));
						}
					}
				}

				// The composite is returned even when the version check above failed, in which
				// case it is empty.
				return composite;
			} else if (numberOfAds > 0) {

				// With exactly one Ad element, XmlUtils looks it up under the root instead of
				// using the NodeList counted above.
				Element adXMLLocal = XmlUtils.getChildElement(
						adNode, "Ad", true);
				Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG, "adXML="
						+ adXMLLocal);

				// This is the same protocol check as in the multi-ad branch. A VAST 1.1 root with
				// one Ad fails it and falls through to return null.
				if (protocolInfo.type
						.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString().toLowerCase(Locale.ROOT))
						|| protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.VAST.toString().toLowerCase(Locale.ROOT)) 
						&& (protocolInfo.version
						.equals(AdRequestParameters.OblenoProtocolVersion.V40.toString())
								|| protocolInfo.version
								.equals(AdRequestParameters.OblenoProtocolVersion.V30.toString()) || protocolInfo.version
								.equals(AdRequestParameters.OblenoProtocolVersion.V20.toString()))) {

					if (XmlUtils
							.findChildTagName(adXMLLocal, "Wrapper",
									"InLine")
							.equalsIgnoreCase("Wrapper")) {
						Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG,
								"Wrapper ad");
						return new WrapperAd(adXMLLocal);
					} else {
						Logger.log(LoggingBehavior.INFORMATIONAL, LOG_TAG,
								"InLine ad");
						// A NullPointerException while building the inline ad is logged and turns
						// into a null result. WrapperAd construction has no such guard.
						try {
							return new InlineAd(adXMLLocal);
						} catch (NullPointerException e) {
							Logger.log(LoggingBehavior.ERRORS, LOG_TAG,
									e.getClass().getSimpleName() + ": "
											+ e.getMessage());
							return null;
						}
					}
				}
			} else {
				Logger.log(LoggingBehavior.ERRORS, LOG_TAG,
						"No Ad tag found in the vast xml response!");
			}
		}

		// Reached for roots that are neither VAST nor DAAST, for a root with no Ad elements, and
		// for a single ad whose protocol check fails.
		return null;
	}



}
