package com.soltebex.sdk.mraid;

import com.soltebex.sdk.util.DisplayMode;

import java.util.Map;

/**
 * Base for commands from the creative; every parameter arrives as a string.
 */
abstract class MraidCommand {

    protected static final String logTag = "b";
    protected Map<String, String> params;
    protected MraidWebView webView;

    MraidCommand(Map<String, String> params,
                               MraidWebView view) {
        super();
        this.params = params;
        this.webView = view;
    }

    /**
     * Missing or non-numeric values give -1, which cannot be told apart from a real -1.
     */
    protected int getInt(String key) {
        String s = params.get(key);
        if (s == null) {
            return -1;
        }
        try {
            return Integer.parseInt(s, 10);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected String getString(String key) {
        return params.get(key);
    }

    /**
     * Only the exact string "true" is true.
     */
    protected boolean getBoolean(String key) {
        return "true".equals(params.get(key));
    }

    abstract void execute();

    /**
     * True when, in that placement, the command may only follow a tap of the user on the ad; false
     * unless a subclass overrides it.
     */
    protected boolean isPlacementSupported(DisplayMode placementType) {
        return false;
    }
}
