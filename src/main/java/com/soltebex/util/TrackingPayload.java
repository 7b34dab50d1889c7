/*
 * Captures an event name and placement id with the moment of creation, and turns them into a JSON
 * object with the keys "event", "placementId" and "time".
 */
package com.soltebex.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad event as it is stored and uploaded.
 */
public class TrackingPayload {

    private final String event;
    private final String placementId;
    private final long time;

    public TrackingPayload(String event, String placementId) {
        this.event = event;
        this.placementId = placementId;
        // Milliseconds since the epoch, taken here rather than in toJson.
        this.time = System.currentTimeMillis();
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("event", event)
                .put("placementId", placementId)
                .put("time", time);
    }
}
