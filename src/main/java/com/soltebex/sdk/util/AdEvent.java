package com.soltebex.sdk.util;

/**
 * What the interstitial activity reports back to its ad.
 */
public enum AdEvent {
    CLICKED,
    ClOSED
}
