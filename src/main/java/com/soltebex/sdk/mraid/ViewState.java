package com.soltebex.sdk.mraid;

/**
 * The MRAID states of an ad, with their names in the creative.
 */
public enum ViewState {
    LOADING("loading"),
    DEFAULT("default"),
    RESIZED("resized"),
    EXPANDED("expanded"),
    HIDDEN("hidden");

    private final String value;

    ViewState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
