/*
 * Starts the location library from one dispatcher entry. It first checks that the context is an
 * Application, that the library class is present, and that fine location permission is granted.
 * The static initialized flag is shared by every instance, so a second initialize throws until
 * reset clears it; TrackingHandler.init calls reset. A JSON error is rethrown with a prefix that
 * names this component.
 */
package com.soltebex.tracking;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.madvertiselocation.MadvertiseLocation;
import com.madvertiselocation.MadvertiseLocationBuilder;
import com.soltebex.sdk.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLocationInitializer {

    private static boolean initialized;
    private final Context context;

    public DataLocationInitializer(@NonNull Context context) {
        this.context = context;
    }

    public static synchronized void reset() {
        initialized = false;
    }

    public void initialize(JSONObject params) throws Exception {
        if (initialized) {
            throw new IllegalStateException("DataLocation has already been initialized.");
        }
        if (context instanceof Application == false) {
            throw new IllegalArgumentException("DataLocation needs an application, "+context.getClass().getSimpleName()+" is not an application.");
        }

        try {
            if (!DeviceUtils.isClassAvailable("com.madvertiselocation.MadvertiseLocation")) {
                throw new IllegalAccessException("DataLocation is not configured properly, DataLocation library is missing.");
            }
            // Before API 23 (M), permissions are granted at install, so the runtime check applies
            // only from M on.
            boolean hasPermissions = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermissions) {
                throw new SecurityException("DataLocation is missing permission: "+android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // Expects an entry shaped like {"params":{"app_id":"..."}}; a missing key ends in the
            // rethrown JSONException.
            JSONObject dataLocationParams = params.getJSONObject("params");
            String appId = dataLocationParams.getString("app_id");
            MadvertiseLocation.with(new MadvertiseLocationBuilder(context)
                    .appId(appId)
                    .build()
            );
            // Set only after the library has started, so any earlier failure leaves initialization
            // open for a retry.
            initialized = true;
        } catch (JSONException e) {
            throw new JSONException("DataLocation json exception: " + e.getMessage());
        }

    }
}
