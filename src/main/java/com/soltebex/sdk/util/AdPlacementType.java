package com.soltebex.sdk.util;

/**
 * The placement an ad reply is made for, with the value of its "type" key.
 */
public enum AdPlacementType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    NATIVE("native");

    private final String value;

    AdPlacementType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
