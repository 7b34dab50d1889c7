package com.soltebex.sdk.util;

/**
 * How an ad is placed, with its MRAID placement type.
 */
public enum DisplayMode {
    INLINE("inline"),
    INTERSTITIAL("interstitial");

    private final String value;

    DisplayMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
