/*
 * Sends MRAID state and events from native code into the page by building JavaScript calls, mostly
 * on the mraidbridge object, and running them in one web view. String arguments go through
 * JSONObject.quote, so they arrive as escaped JavaScript string literals, while booleans and
 * numbers are written in as plain text. After detach, every call does nothing.
 */
package com.soltebex.sdk.mraid;

import android.graphics.Rect;

import com.soltebex.sdk.util.DisplayMode;
import com.soltebex.sdk.util.SdkLogger;

import org.json.JSONObject;

public class MraidBridge {

    private MraidWebView webView;
    private static String logTag = "a";

    public MraidBridge(MraidWebView webView) {
        super();
        this.webView = webView;
    }

    /**
     * Runs the script by loading it as a javascript: URL; a null script or a detached bridge is
     * ignored.
     */
    private void evaluateJs(String js) {
        if(js == null || webView == null){
            return;
        }
        SdkLogger.d(logTag,"js : "+js);
        webView.loadUrl("javascript:" + js);
    }

    public void setViewable(boolean isViewable) {
        evaluateJs("mraidbridge.setIsViewable(" + isViewable + ")");
    }

    public void setPlacementType(DisplayMode value) {
        evaluateJs("mraidbridge.setPlacementType(" + JSONObject.quote(value.getValue()) + ")");
    }

    public void setState(ViewState state) {
        evaluateJs("mraidbridge.setState(" + JSONObject.quote(state.getValue()) + ")");
    }

    public void setSupports(boolean sms, boolean tel, boolean cal, boolean calendar, boolean video) {
        evaluateJs("mraidbridge.setSupports(" + sms + "," + tel + "," + cal + "," + calendar + "," + video + ")");
    }

    /**
     * Width then height, so Rect(10, 20, 330, 70) gives "320,50".
     */
    public String sizeString(Rect rect) {
        return rect.width() + "," + rect.height();
    }

    /**
     * Left, top, width, height, so Rect(10, 20, 330, 70) gives "10,20,320,50".
     */
    public static String rectString(Rect rect) {
        return rect.left + "," + rect.top + "," + rect.width() + "," + rect.height();
    }

    public void detach() {
        webView = null;
    }
    /**
     * Two evaluations in order: screen size, max size and both positions are set first, then the
     * size change event fires, so its handlers read the new values.
     */
    public void setScreenMetrics(ScreenMetrics metrics) {
        evaluateJs("mraidbridge.setScreenSize(" + sizeString(metrics.getScreenSize()) + ");"
                + "mraidbridge.setMaxSize(" + sizeString(metrics.getMaxSize()) + ");"
                + "mraidbridge.setCurrentPosition(" + rectString(metrics.getCurrentPosition()) + ");"
                + "mraidbridge.setDefaultPosition(" + rectString(metrics.getDefaultPosition()) + ")");
        evaluateJs("mraidbridge.notifySizeChangeEvent(" + sizeString(metrics.getCurrentSize()) + ")");
    }

    /**
     * Calls a global handler rather than mraidbridge, passing "detected" or "notdetected".
     */
    public void notifyEyesTracking(boolean eyesDetected){
        if(eyesDetected){
            evaluateJs("eyestrackingChangeHandler(\"detected\")");
        }else{
            evaluateJs("eyestrackingChangeHandler(\"notdetected\")");
        }
    }

    public void notifyReady() {
        evaluateJs("mraidbridge.notifyReadyEvent();");
    }

    public void notifyError(String action, String message) {
        evaluateJs("window.mraidbridge.notifyErrorEvent(" + JSONObject.quote(action) + ", " + JSONObject.quote(message) + ")");
    }

    public void notifyNativeCallComplete(String commandName) {
        evaluateJs("window.mraidbridge.nativeCallComplete(" + JSONObject.quote(commandName) + ")");
    }
}
