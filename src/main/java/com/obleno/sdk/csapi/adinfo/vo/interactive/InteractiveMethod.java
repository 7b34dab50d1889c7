package com.obleno.sdk.csapi.adinfo.vo.interactive;

import org.json.JSONObject;

/**
 * How the listener interacts with an interactive ad, parsed from its "method" object.
 */
public final class InteractiveMethod extends InteractiveAdBase {

	public InteractiveMethod(JSONObject json) {
		super(json);
	}

	@Override
	protected final String getNotificationKey() {
		return "method";
	}
}
