package com.soltebex.sdk.util;

import java.util.Locale;

/**
 * A corner of an ad, where its close button or ad-choice badge sits.
 */
public enum AdPosition {
    TOPLEFT,
    TOPRIGHT,
    BOTTOMLEFT,
    BOTTOMRIGHT;

    /**
     * Reads "topleft", "top-left" or "top_left" in any case; anything else, "" included, is
     * TOPRIGHT.
     */
    public static AdPosition fromString(String value) {
        if (value != null) {
            String name = value.replace("-", "").replace("_", "").toUpperCase(Locale.US);
            for (AdPosition position : values()) {
                if (position.name().equals(name)) {
                    return position;
                }
            }
        }
        return TOPRIGHT;
    }
}
