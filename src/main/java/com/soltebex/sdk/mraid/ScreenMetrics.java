package com.soltebex.sdk.mraid;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.soltebex.sdk.util.DeviceUtils;

/**
 * Where an MRAID web view is, measured when it is asked for. The sizes and positions the creative
 * gets are in dp; {@link #getBounds()}, the area an ad may be resized in, is in pixels of the root
 * view.
 */
public class ScreenMetrics {

    private final Rect screenSize;
    private final Rect maxSize;
    private final Rect currentPosition;
    private final Rect defaultPosition;
    private final Rect bounds;

    /**
     * @param defaultPosition the position in dp the ad had in its default state, null to take the
     *                        current one
     */
    ScreenMetrics(View webView, Rect defaultPosition) {
        Context context = webView.getContext();
        View root = webView.getRootView();
        screenSize = new Rect(0, 0, DeviceUtils.getScreenWidth(context), DeviceUtils.getScreenHeight(context));
        bounds = new Rect(0, 0, root.getWidth(), root.getHeight());
        maxSize = new Rect(0, 0, dp(root.getWidth(), context), dp(root.getHeight(), context));
        int[] onScreen = new int[2];
        int[] rootOnScreen = new int[2];
        webView.getLocationOnScreen(onScreen);
        root.getLocationOnScreen(rootOnScreen);
        int x = dp(onScreen[0] - rootOnScreen[0], context);
        int y = dp(onScreen[1] - rootOnScreen[1], context);
        currentPosition = new Rect(x, y, x + dp(webView.getWidth(), context), y + dp(webView.getHeight(), context));
        this.defaultPosition = defaultPosition != null ? defaultPosition : new Rect(currentPosition);
    }

    private static int dp(int px, Context context) {
        return (int) DeviceUtils.pxToDp(px, context);
    }

    public Rect getScreenSize() {
        return screenSize;
    }

    public Rect getMaxSize() {
        return maxSize;
    }

    public Rect getCurrentPosition() {
        return currentPosition;
    }

    public Rect getDefaultPosition() {
        return defaultPosition;
    }

    public Rect getCurrentSize() {
        return new Rect(0, 0, currentPosition.width(), currentPosition.height());
    }

    public Rect getBounds() {
        return bounds;
    }
}
