package com.obleno.sdk.csapi.handlers;

import com.obleno.sdk.OblenoSDKError;
import com.obleno.sdk.csapi.AdResponse;

/**
 * Gets the first ad of a response, or the error.
 */
public interface AdRequestHandlerInterface {

	void onResponseReady(AdResponse response);

	void onResponseError(OblenoSDKError error);
}
