package com.soltebex.sdk.mraid;

import android.content.pm.ActivityInfo;

/**
 * The orientation an MRAID creative forces, as the activity orientation it asks for.
 */
public enum OrientationProperty {
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    private final int value;

    OrientationProperty(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The creative's "portrait", "landscape" or "none"; anything else is NONE.
     */
    static OrientationProperty fromString(String name) {
        if ("portrait".equals(name)) {
            return PORTRAIT;
        }
        if ("landscape".equals(name)) {
            return LANDSCAPE;
        }
        return NONE;
    }
}
