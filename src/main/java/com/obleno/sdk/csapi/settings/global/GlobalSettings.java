package com.obleno.sdk.csapi.settings.global;

/**
 * Settings shared by every ad: refreshWindow is the time in seconds a non-linear ad is shown
 * before the next one.
 */
public final class GlobalSettings {
	public static int refreshWindow = 30;

	private GlobalSettings() {
	}
}
