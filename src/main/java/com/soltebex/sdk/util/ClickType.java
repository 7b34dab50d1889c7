package com.soltebex.sdk.util;

/**
 * Where a click opens: in the SDK's own web view or in another app. The value is the one of the
 * reply's "clicktype" key.
 */
public enum ClickType {
    INAPP("inapp"),
    EXTERNAL("external");

    private final String value;

    ClickType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
