/*
 * Captures at construction the given app ID, the context's package name, the OS release string and
 * the current time in milliseconds. All are final, so one instance describes one start of the SDK
 * as TrackingDataMerger stores it.
 */
package com.soltebex.util.tracking;

import android.content.Context;
import android.os.Build;

/**
 * What the SDK reports about the app it runs in, once per start.
 */
public class TrackingEventData {

    private final String appId;
    private final String packageName;
    private final String osVersion;
    private final long time;

    public TrackingEventData(Context context, String appId) {
        this.appId = appId;
        this.packageName = context.getPackageName();
        this.osVersion = Build.VERSION.RELEASE;
        this.time = System.currentTimeMillis();
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public long getTime() {
        return time;
    }
}
