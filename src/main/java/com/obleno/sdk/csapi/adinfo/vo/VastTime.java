package com.obleno.sdk.csapi.adinfo.vo;

/**
 * A time of an ad response, given as HH:MM:SS(.mmm) or as whole seconds.
 */
public class VastTime {
	public int seconds;

	/**
	 * Null, empty or unreadable text gives 0.
	 */
	public VastTime(String text) {
		if (text == null) {
			return;
		}
		try {
			for (String part : text.trim().split(":")) {
				seconds = seconds * 60 + (int) Double.parseDouble(part);
			}
		} catch (NumberFormatException e) {
			seconds = 0;
		}
	}
}
