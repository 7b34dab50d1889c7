/*
 * Base parser for interactive-ad JSON objects. The constructor reads three optional sections
 * (params, trackingEvents and notifications), each in its own try block. A failure in one section
 * only logs, and the other sections are still read. Notifications from a single "notification"
 * object and from a "notifications" map are merged into one map keyed by platform, which
 * getNotification reads. The constructor calls the abstract getNotificationKey before any subclass
 * field is set, so subclasses must return a constant there.
 */
package com.obleno.sdk.csapi.adinfo.vo.interactive;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.util.AdUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class InteractiveAdBase {
	/**
	 * Maps a platform key to notification fields; set on every constructor run, possibly empty,
	 * never null afterwards.
	 */
	private Map<String, Map<String, String>> notifications;
	public Map<String, String> params;
	public ArrayList<Map<String, String>> trackingEvents;

	InteractiveAdBase(JSONObject json) {
		try {
			// The version is read only so that its absence gets logged; the value is not kept.
			json.getString("version");
		} catch (Exception e) {
			Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",	e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		try {
			JSONObject jsonParams = json.getJSONObject("params");
			Map<String, String> paramsTemp = new HashMap<String, String>();
			Iterator<String> keys = jsonParams.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				paramsTemp.put(key, jsonParams.getString(key));
			}
			// Assigned only after the whole loop, so an exception partway leaves params null
			// rather than half-filled.
			params = paramsTemp;
		} catch (Exception e) {
			Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		try {
			JSONArray jsonEvents = json.getJSONArray("trackingEvents");
			ArrayList<Map<String, String>> eventsTemp = new ArrayList<Map<String, String>>();
			for (int i = 0; i < jsonEvents.length(); i++) {
				JSONObject jsonEvent = jsonEvents.getJSONObject(i);

				Map<String, String> eventTemp = new HashMap<String, String>();
				Iterator<String> keys = jsonEvent.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					eventTemp.put(key, jsonEvent.getString(key));
				}
				eventsTemp.add(eventTemp);
			}
			// Same rule as params: trackingEvents is either fully built or left null.
			trackingEvents = eventsTemp;
		} catch (Exception e) {
			Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		Map<String, Map<String, String>> notificationsTemp = new HashMap<String, Map<String, String>>();
		try {
			if (json.has("notification")) {
				// The single object is filed under the subclass key, for example "finished" for
				// FinishedAction.
				notificationsTemp.put(getNotificationKey(),
						AdUrlUtils.toStringMap(json.getJSONObject("notification")));
			}
		} catch (Exception e) {
			Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",
					e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		try {
			if (json.has("notifications")) {
				JSONObject jsonNotifications = json
						.getJSONObject("notifications");
				Iterator<String> keys = jsonNotifications.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Keys ending in "-ios" are dropped. A "-android" suffix is stripped, so
					// "click-android" is stored as "click". A later key with the same name
					// overwrites an earlier entry, including the one from "notification".
					if (!key.endsWith("-ios")) {
						Map<String, String> notification = AdUrlUtils
								.toStringMap(jsonNotifications.getJSONObject(key));
						if (key.endsWith("-android")) {
							key = key.replace("-android", "");
						}
						notificationsTemp.put(key, notification);
					}
				}
			}
		} catch (Exception e) {
			Logger.log(LoggingBehavior.ERRORS, "InteractiveAds",
					e.getClass().getSimpleName() + ": " + e.getMessage());
		}

		// Assigned even after an exception, so entries stored before the failing key are kept.
		notifications = notificationsTemp;
	}

	protected abstract String getNotificationKey();

	/**
	 * Returns null for a platform with no stored entry.
	 */
	public final Map<String, String> getNotification(String platform) {
		return notifications.get(platform);
	}
}
