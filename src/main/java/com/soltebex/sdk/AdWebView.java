package com.soltebex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.soltebex.sdk.util.MNGViewGestureDetector;
import com.soltebex.sdk.util.SdkLogger;

import java.lang.reflect.Method;

/**
 * WebView for ad markup. It records whether it was touched at all and whether the gesture detector
 * saw a real click.
 */
public class AdWebView extends WebView implements MNGViewGestureDetector.UserClickListener {
    private static final String LOG_TAG = AdWebView.class.getSimpleName();
    private boolean clicked;
    private boolean touched;
    private MNGViewGestureDetector gestureDetector;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        // This only has an effect below API 18; see setPluginState.
        setPluginState(false);
        setBackgroundColor(Color.TRANSPARENT);
        this.setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient());
        getSettings().setJavaScriptEnabled(true);
        // No hardware or software layer is forced; the view is drawn the default way.
        this.setLayerType(LAYER_TYPE_NONE, null);
        initTouchHandling();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchHandling() {
        // Use a GestureDetector to handle interpreting user generated MotionEvents
        // in such a way that we know they are legitimate "clicks"
        gestureDetector = new MNGViewGestureDetector(getContext(), this);

        // Attach GestureDetector to this ad view
        gestureDetector.setAdView(this);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Pass all touch events to the GestureDetector for interpretation
                gestureDetector.sendTouchEvent(event);

                // Demarcate that this ad view has been touched
                touched = true;
                // Take user's focus
                int action = event.getAction();
                // The view takes focus on down and up events, and only when it does not already
                // have it.
                if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                        && !view.hasFocus()) {
                    view.requestFocus();
                }

                // Returning false here lets the touch event also propogate to other touch handler
                return false;
            }
        });

    }

    @Override
    public void destroy() {
        // Child views are removed and the view is detached from its parent before WebView.destroy
        // runs.
        removeAllViews();
        if (getParent() != null && getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
        super.destroy();
    }

    @Override
    public void onResetUserClick() {
        clicked = false;
    }

    @Override
    public void onUserClick() {
        clicked = true;
    }

    @Override
    public boolean wasClicked() {
        return clicked;
    }

    /**
     * Nothing resets this; it stays true after the first touch event of any kind.
     */
    public boolean isTouched() {
        return touched;
    }

    // Turns WebView plugins on or off through reflection
    private void setPluginState(boolean enabled) {
        // From API 18 on setPluginState is no longer available, nothing to do
        if (Build.VERSION.SDK_INT >= 18)
            return;
        try {
            String pluginStateName = enabled ? "ON" : "OFF";
            // The enum and the method are looked up by name. Any failure, such as a missing class
            // or method, is only logged and the plugin state stays as it was.
            Class pluginStateClass = Class.forName("android.webkit.WebSettings$PluginState");
            Method setPluginState = getSettings().getClass()
                    .getDeclaredMethod("setPluginState", new Class[]{pluginStateClass});
            Enum pluginState = Enum.valueOf(pluginStateClass, pluginStateName);
            setPluginState.invoke(getSettings(), pluginState);
        } catch (Exception e) {
            SdkLogger.debug(LOG_TAG, "Unable to modify WebView plugin state.");
        }
    }
}
