// Stand-in for the IAB Open Measurement SDK (partner build), not served by any registry here: activates and measures nothing.
package com.iab.omid.library.madvertise;

import android.content.Context;

public final class Omid {

    private static final String VERSION = "1.0";
    private static boolean active;

    public static String getVersion() {
        return VERSION;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isCompatibleWithOmidApiVersion(String version) {
        return VERSION.equals(version);
    }

    public static boolean activateWithOmidApiVersion(String version, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = isCompatibleWithOmidApiVersion(version);
        return active;
    }
}
