package com.soltebex.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.soltebex.sdk.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the factory side makes before it stores or sends anything.
 */
public class ClassChecker {

    /**
     * True while the user has asked apps to limit ad tracking; stored events are then kept on the
     * device and not uploaded. Known once the advertising id has been read.
     */
    public static boolean isSendingRestricted() {
        return DeviceUtils.isLimitAdTrackingEnabled(null);
    }

    /**
     * Connectivity changes can only be followed with the network state permission.
     */
    public static boolean canMonitorConnectivity(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A dispatcher reply is usable when it is a JSON object.
     */
    public static boolean isValidResponse(String body) {
        try {
            new JSONObject(body);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
