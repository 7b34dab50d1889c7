package com.soltebex.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the factory side keeps between runs: the last dispatcher configuration and the events and
 * tracking data not yet uploaded.
 */
public class ConfigStore {

    private static final String PREFERENCES = "com.soltebex.config";
    private static final String KEY_DISPATCHER = "dispatcher";
    private static final String KEY_DISPATCHER_TIME = "dispatcher_time";
    private static final String KEY_EVENTS = "stored_events";
    private static final String KEY_TRACKING = "stored_tracking";

    /**
     * Keys of the dispatcher configuration that set how stored data is uploaded, in seconds: 0 (or
     * absent) keeps nothing, a positive value uploads through the analytics service, -1 uploads as
     * soon as the device is connected.
     */
    private static final String KEY_EVENTS_INTERVAL = "events_interval";
    private static final String KEY_TRACKING_INTERVAL = "tracking_interval";

    private final SharedPreferences preferences;

    public ConfigStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The stored dispatcher configuration, null before the first successful fetch.
     */
    public String getDispatcher() {
        return preferences.getString(KEY_DISPATCHER, null);
    }

    public void setDispatcher(String dispatcher) {
        preferences.edit().putString(KEY_DISPATCHER, dispatcher)
                .putLong(KEY_DISPATCHER_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * When the stored configuration was fetched, 0 when there is none.
     */
    public long getDispatcherTime() {
        return preferences.getLong(KEY_DISPATCHER_TIME, 0L);
    }

    public long getEventsInterval() {
        return getInterval(KEY_EVENTS_INTERVAL);
    }

    public long getTrackingInterval() {
        return getInterval(KEY_TRACKING_INTERVAL);
    }

    private long getInterval(String key) {
        String dispatcher = getDispatcher();
        if (dispatcher == null) {
            return 0L;
        }
        try {
            return new JSONObject(dispatcher).optLong(key, 0L);
        } catch (JSONException e) {
            return 0L;
        }
    }

    /**
     * A JSON array of event payloads, "" when none is stored.
     */
    public String getStoredEvents() {
        return preferences.getString(KEY_EVENTS, "");
    }

    public void setStoredEvents(String events) {
        preferences.edit().putString(KEY_EVENTS, events).commit();
    }

    /**
     * A JSON object of merged tracking data, "" when none is stored.
     */
    public String getStoredTrackingData() {
        return preferences.getString(KEY_TRACKING, "");
    }

    public void setStoredTrackingData(String trackingData) {
        preferences.edit().putString(KEY_TRACKING, trackingData).commit();
    }
}
