package com.pelrivo.android.library.util;

/**
 * Process-wide facts about the app.
 */
public class Util {

	/** the app's version name, kept for the process */
	private static String appVersion = null;

	public static void setAppVersion(String version) {
		appVersion = version;
	}
}
