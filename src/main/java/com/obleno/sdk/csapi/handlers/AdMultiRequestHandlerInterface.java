package com.obleno.sdk.csapi.handlers;

import com.obleno.sdk.OblenoSDKError;
import com.obleno.sdk.csapi.AdResponse;

import java.util.ArrayList;

/**
 * Gets every ad of a response, or the error.
 */
public interface AdMultiRequestHandlerInterface {

	void onMultiResponseReady(ArrayList<AdResponse> responses);

	void onResponseError(OblenoSDKError error);
}
