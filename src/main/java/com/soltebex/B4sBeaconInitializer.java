package com.soltebex;

import android.app.Application;

import com.soltebex.util.Beacon;
import com.soltebex.util.Logger;

/**
 * Hands a "b4s" beacon of the dispatcher configuration to the B4S beacon library. That library is
 * not part of this build, so {@link MAdvertiseBeaconAdapter} never gets here and the beacon is
 * only logged.
 */
class B4sBeaconInitializer {

    private static final String TAG = B4sBeaconInitializer.class.getSimpleName();

    static void init(Beacon beacon, Application application) {
        Logger.info(TAG, "B4S beacon " + beacon.getId() + " for " + application.getPackageName()
                + " with params " + beacon.getParams());
    }
}
