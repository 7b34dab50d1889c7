package com.soltebex.sdk.util;

/**
 * Where a click opens: in the SDK's own web view or in another app. The value is the one of the
 * reply's "clicktype" key.
 */
public enum AdData2 {
    INAPP("inapp"),
    EXTERNAL("external");

    private final String value;

    AdData2(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
