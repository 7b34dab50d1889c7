package com.obleno.sdk.util;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.csapi.tracking.AdTracker;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Helpers for ad and tracking URLs and for the values read from ad responses.
 */
public final class AdUrlUtils {
	private static final Random random = new Random();

	private AdUrlUtils() {
	}

	public static Map<String, String> toStringMap(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}

	/**
	 * A random number that keeps caches from answering an ad request.
	 */
	public static String cacheBuster() {
		return String.valueOf(random.nextInt(Integer.MAX_VALUE));
	}

	public static String getClickThrough(AdTracker clickThrough) {
		return clickThrough == null || clickThrough.getUrl() == null ? "" : clickThrough.getUrl();
	}

	/**
	 * Trims the URL; null stays null.
	 */
	public static String normalizeUrl(String url) {
		return url == null ? null : url.trim();
	}

	public static boolean isValidUrl(String url) {
		return url != null && !url.trim().isEmpty();
	}

	public static String decorateUrl(String url) {
		return OblenoSDK.decorateURL(url);
	}

	/**
	 * Whether the URL is a well-formed http or https URL.
	 */
	public static boolean checkUrl(String url) {
		try {
			String protocol = new URL(url).getProtocol();
			return protocol.equals("http") || protocol.equals("https");
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Trimmed and lower case; null stays null.
	 */
	public static String normalize(String value) {
		return value == null ? null : value.trim().toLowerCase(Locale.ROOT);
	}

	public static boolean hasContent(String value) {
		return value != null && !value.trim().isEmpty();
	}

	/**
	 * A new list with the items of first, then those of second; a null list counts as empty.
	 */
	public static <T> ArrayList<T> mergeLists(ArrayList<T> first, ArrayList<T> second) {
		ArrayList<T> merged = new ArrayList<T>();
		if (first != null) {
			merged.addAll(first);
		}
		if (second != null) {
			merged.addAll(second);
		}
		return merged;
	}
}
