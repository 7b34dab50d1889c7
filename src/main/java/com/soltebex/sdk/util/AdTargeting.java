package com.soltebex.sdk.util;

/**
 * The user's gender as sent with an ad request.
 */
public enum AdTargeting {
    MALE("m"),
    FEMALE("f");

    private final String code;

    AdTargeting(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
