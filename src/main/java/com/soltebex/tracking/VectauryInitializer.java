/*
 * Starts the Vectaury SDK once per process, using an API key taken from a dispatcher entry. Before
 * starting, it requires an Application context, the library class on the classpath, and fine
 * location permission. The static flag is shared by all instances and is cleared only by reset.
 */
package com.soltebex.tracking;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.soltebex.sdk.util.DeviceUtils;

import io.vectaury.android.sdk.Vectaury;

import org.json.JSONException;
import org.json.JSONObject;

public class VectauryInitializer {

    private static boolean initialized;
    private final Context context;

    public VectauryInitializer(@NonNull Context context) {
        this.context = context;
    }

    public static synchronized void reset() {
        initialized = false;
    }

    public void initialize(JSONObject params) throws Exception {
        if (initialized) {
            throw new IllegalStateException("Vectaury has already been initialized.");
        }
        if (context instanceof Application == false) {
            throw new IllegalArgumentException("Vectaury needs an application, "+context.getClass().getSimpleName()+" is not an application.");
        }

        try {
            if (!DeviceUtils.isClassAvailable("io.vectaury.android.sdk.Vectaury")) {
                throw new IllegalAccessException("Vectaury is not configured properly, vectaury library is missing.");
            }
            // Before API 23 (M), permissions are granted at install, so the runtime check applies
            // only from M on.
            boolean hasPermissions = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermissions) {
                throw new SecurityException("Vectaury is missing permission: "+android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // Expects {"params":{"apiKey":"..."}}; a missing key becomes the prefixed
            // JSONException below.
            JSONObject vectauryParams = params.getJSONObject("params");
            String id = vectauryParams.getString("apiKey");
            // The cast is safe here because the Application check above has already passed.
            Vectaury.start((Application) context, id);
            // Set only after start returns, so any failure before this line leaves a retry
            // possible.
            initialized = true;
        } catch (JSONException e) {
            throw new JSONException("Vectaury json exception: " + e.getMessage());
        }

    }
}
