/*
 * Starts the Retency SDK once per process, using a publisher id taken from a dispatcher entry. The
 * shared static flag blocks a repeat call until reset runs. A context that is not an Application,
 * or a missing library class, throws before any JSON is read.
 */
package com.soltebex.tracking;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.soltebex.sdk.util.DeviceUtils;
import com.retency.RetencySDK;

import org.json.JSONException;
import org.json.JSONObject;

public class RetencyInitializer {

    private static boolean initialized;
    private final Context context;

    public RetencyInitializer(@NonNull Context context) {
        this.context = context;
    }

    public static void reset() {
        initialized = false;
    }

    public void initialize(JSONObject params) throws Exception {
        if (initialized) {
            throw new IllegalStateException("Retency has already been initialized.");
        }
        if (context instanceof Application == false) {
            throw new IllegalArgumentException("Retency needs an application, "+context.getClass().getSimpleName()+" is not an application.");
        }

        try {
            if (!DeviceUtils.isClassAvailable("com.retency.RetencySDK")) {
                throw new IllegalAccessException("Retency is not configured properly, Retency library is missing.");
            }
            JSONObject retencyParams = params.getJSONObject("params");
            // The entry's "placementId" value is passed to the SDK as its publisher id; the shape
            // is {"params":{"placementId":"..."}}.
            String publisherId = retencyParams.getString("placementId");
            RetencySDK sdk = new RetencySDK(context);
            sdk.setPublisherId(publisherId);
            sdk.call();
            // Set only after the SDK call returns, so a failure above can be retried.
            initialized = true;
        } catch (JSONException e) {
            throw new JSONException("Retency json exception: " + e.getMessage());
        }

    }
}
