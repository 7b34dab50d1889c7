/*
 * Parses one interactive-ad action object: the base constructor first reads the shared params,
 * tracking events and notifications, then this class maps the object's "id" string to an action
 * type and files any single notification under "finished".
 */
package com.obleno.sdk.csapi.adinfo.vo.interactive;

import com.obleno.sdk.csapi.adinfo.vo.interactive.action.InteractiveActionType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import org.json.JSONObject;

public final class FinishedAction extends InteractiveAdBase {

	public InteractiveActionType action;

	public FinishedAction(JSONObject json) {
		super(json);
		try {
			action = InteractiveActionType.fromId(json.getString("id"));
		} catch (Exception e) {
			// If reading or mapping "id" throws, the error is only logged and action stays null.
			Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}

	@Override
	protected final String getNotificationKey() {
		return "finished";
	}
}
