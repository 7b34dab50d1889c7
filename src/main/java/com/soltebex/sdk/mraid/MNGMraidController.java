package com.soltebex.sdk.mraid;

import com.soltebex.sdk.util.AdPosition;

import java.util.Map;

/**
 * What an MRAID web view asks of the view that hosts the ad, one method per creative command,
 * and the state the host keeps.
 */
public interface MNGMraidController {

    void close();

    /**
     * @param url null to expand the ad itself, else the page of the expanded ad
     */
    void expand(String url, boolean useCustomClose, boolean lockOrientation);

    /**
     * Sizes and offsets in dp; the anchor is where the close control goes.
     */
    void resize(int width, int height, int offsetX, int offsetY, AdPosition closeAnchor, boolean allowOffscreen);

    void openUrl(String url);

    void setorientationProperties(boolean allowOrientationChange, OrientationProperty forceOrientation);

    void showUserDownloadImageAlert(String url);

    void createCalendarEvent(Map<String, String> params);

    void showVideo(String url);

    void useCustomClose(boolean useCustomClose);

    void setViewState(ViewState state, boolean updateOrientation);
}
