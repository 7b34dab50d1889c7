/*
 * Command that passes its raw parameter map unchanged to the web view's controller to create a
 * calendar event, and answers true from isPlacementSupported whatever the placement.
 */
package com.soltebex.sdk.mraid;

import com.soltebex.sdk.util.DisplayMode;

import java.util.Map;

class CreateCalendarCommand extends MraidCommand {

    CreateCalendarCommand(Map<String, String> params, MraidWebView view) {
        super(params, view);
    }

    @Override
    void execute() {
        webView.getController().createCalendarEvent(params);
    }

    /**
     * A calendar event needs the user's tap in every placement.
     */
    @Override
    protected boolean isPlacementSupported(DisplayMode placementType) {
        return true;
    }
}
