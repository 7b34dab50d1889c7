/*
 * Declares the ad request calls: plain parameters with a single-ad or multi-ad handler, DFP
 * parameters with a multi-ad handler only.
 */
package com.obleno.sdk.csapi;

import com.obleno.sdk.csapi.handlers.AdMultiRequestHandlerInterface;
import com.obleno.sdk.csapi.handlers.AdRequestHandlerInterface;

/**
 * Requests ads; the handlers are called on the main thread.
 */
public interface AdsLoader {

	/**
	 * Sets the HTTP proxy that the implementation's ad requests use.
	 */
	void setProxy(String host, int port);

	void requestAd(AdRequestParameters parameters, AdMultiRequestHandlerInterface handler);

	void requestAd(AdRequestParameters parameters, AdRequestHandlerInterface handler);

	void requestAd(DFPAdRequestParameters parameters, AdMultiRequestHandlerInterface handler);
}
