package com.obleno.sdk.csapi;

import com.obleno.sdk.util.AdUrlUtils;

/**
 * A request to a DFP ad tag.
 */
public class DFPAdRequestParameters extends AdRequestParameters {
	public String adTagUrl = "";

	/**
	 * The ad tag with a fresh correlator, so that no cache answers it.
	 */
	public String getDecoratedURL() {
		return adTagUrl + (adTagUrl.contains("?") ? "&" : "?") + "correlator=" + AdUrlUtils.cacheBuster();
	}
}
