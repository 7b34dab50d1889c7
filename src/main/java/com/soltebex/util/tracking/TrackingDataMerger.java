package com.soltebex.util.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Folds one start of the SDK into the stored tracking data: the app values are replaced by the
 * latest ones and the starts since the last upload are counted.
 */
public class TrackingDataMerger {

    /**
     * @param storedJson the stored JSON object, "" or unreadable for none
     */
    public static String merge(String storedJson, TrackingEventData data) {
        JSONObject merged;
        try {
            merged = storedJson == null || storedJson.isEmpty() ? new JSONObject() : new JSONObject(storedJson);
        } catch (JSONException e) {
            merged = new JSONObject();
        }
        try {
            merged.put("appId", data.getAppId())
                    .put("package", data.getPackageName())
                    .put("osVersion", data.getOsVersion())
                    .put("lastStart", data.getTime())
                    .put("starts", merged.optInt("starts") + 1);
        } catch (JSONException e) {
            // put fails only for non-finite numbers, which none of these values is
        }
        return merged.toString();
    }
}
