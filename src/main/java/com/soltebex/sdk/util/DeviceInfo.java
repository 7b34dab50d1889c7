package com.soltebex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * What the SDK keeps about this device between runs: an id of its own and, per ad format, the ids
 * of the last ads shown, which go with the next requests so that the server can cap how often an
 * ad is shown.
 */
public class DeviceInfo {

    private static final String PREFERENCES = "com.soltebex.sdk.deviceinfo";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_BANNER = "banner_counters";
    private static final String KEY_INFEED = "infeed_counters";
    private static final String KEY_INTERSTITIAL = "interstitial_counters";
    /**
     * How many ad ids are kept per format; older ones are dropped.
     */
    private static final int MAX_COUNTERS = 10;

    private final SharedPreferences preferences;

    public DeviceInfo(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A random id made on the first call and kept from then on.
     */
    public synchronized String getDeviceId() {
        String id = preferences.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public void storeAdId(int adId) {
        store(KEY_BANNER, adId);
    }

    /**
     * The ids of the last infeed ads shown, oldest first, joined by commas; "" when none.
     */
    public String getInfeedCounters() {
        return preferences.getString(KEY_INFEED, "");
    }

    public void storeInfeedCounter(int adId) {
        store(KEY_INFEED, adId);
    }

    public String getInterstitialCounters() {
        return preferences.getString(KEY_INTERSTITIAL, "");
    }

    public void storeInterstitialCounter(int adId) {
        store(KEY_INTERSTITIAL, adId);
    }

    private synchronized void store(String key, int adId) {
        String stored = preferences.getString(key, "");
        List<String> ids = new ArrayList<>();
        if (!stored.isEmpty()) {
            ids.addAll(Arrays.asList(stored.split(",")));
        }
        ids.add(String.valueOf(adId));
        while (ids.size() > MAX_COUNTERS) {
            ids.remove(0);
        }
        preferences.edit().putString(key, TextUtils.join(",", ids)).apply();
    }
}
