package com.soltebex.sdk.util;

/**
 * The creative formats of the ad reply, with the value of its "format" key.
 */
public enum AdType {
    IMAGE("image"),
    VAST("vast"),
    HTML("html"),
    VIDEO("video");

    private final String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
