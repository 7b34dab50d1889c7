/*
 * Top-level holder for an interactive ad: builds the method and the finished action from their
 * JSON sub-objects when present, leaving each null otherwise.
 */
package com.obleno.sdk.csapi.adinfo.vo.interactive;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import org.json.JSONObject;

public final class InteractiveAdInfo {
	public InteractiveMethod method;
	public FinishedAction actionType;

	public InteractiveAdInfo(JSONObject json) {
		try {
			if (json.has("method")) {
				method = new InteractiveMethod(json.getJSONObject("method"));
			}

			// One try covers both, so an exception while building method also leaves actionType
			// null.
			if (json.has("actionType")) {
				actionType = new FinishedAction(json.getJSONObject("actionType"));
			}
		} catch (Exception e) {
			Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}
}
