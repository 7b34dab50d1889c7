package com.obleno.sdk.csapi;

import java.util.ArrayList;

/**
 * What an ad request asks for. The referrer and a zone id, zone alias or ad query component are
 * required; the other values are sent only when set.
 */
public class AdRequestParameters {

	public enum OblenoProtocolType {
		VAST, DAAST, OBLENO
	}

	/**
	 * Protocol versions, both those requested and those read from a response root.
	 */
	public enum OblenoProtocolVersion {
		V10, V11, V16, V20, V20_COMPLIANT, V30, V40;

		/**
		 * The version with that name, or null.
		 */
		public static OblenoProtocolVersion fromString(String name) {
			for (OblenoProtocolVersion version : values()) {
				if (version.toString().equals(name)) {
					return version;
				}
			}
			return null;
		}
	}

	public OblenoProtocolType oblenoProtocolType = OblenoProtocolType.VAST;
	public String protocolVersion = OblenoProtocolVersion.V40.toString();
	public String referrer = "";
	public String zoneId = "";
	public String zone_alias = "";
	public ArrayList<AdQueryComponent> adQueryComponent;
	public String tagsArray = "";
	public long durationInMilliseconds;
	public Object protocolAnswer;
	public String companionZones = "";
	public String companionZonesAlias = "";
	/**
	 * An already encoded query fragment, sent as it is.
	 */
	public String additionalCustomParameters = "";
	public int maxAds;
	public String profileId = "";
	public int volume;
	public String companionType = "";
	public String cat_exclude = "";
	public String cat_include = "";
	public String userAgent = "";
	public String pageurl = "";
	public String ip = "";
	public String region = "";
	public String city = "";
	public String postalCode = "";
	public String dma = "";
	public String areaCode = "";
	public String continent = "";
	public String subRegion = "";
	public String country = "";
	public String age = "";
	public String gender = "";
	/**
	 * Read timeout of the request in milliseconds.
	 */
	public int timeout = 10000;
}
