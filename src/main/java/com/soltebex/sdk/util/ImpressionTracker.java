package com.soltebex.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.soltebex.sdk.MNGAdResponse;

/**
 * Runs the impression scripts of an ad ("impscript") in a web view that is never shown.
 */
public class ImpressionTracker {

    private static final String TAG = ImpressionTracker.class.getSimpleName();
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public ImpressionTracker(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * All scripts go into one page; a response without scripts loads nothing.
     */
    public void trackImpression(MNGAdResponse response) {
        String[] scripts = response.getScriptImpressions();
        if (webView == null || scripts == null || scripts.length == 0) {
            return;
        }
        StringBuilder html = new StringBuilder("<html><body>");
        for (String script : scripts) {
            html.append(script);
        }
        html.append("</body></html>");
        SdkLogger.debug(TAG, "tracking " + scripts.length + " impression scripts");
        webView.loadDataWithBaseURL(response.getBaseUrl(), html.toString(), "text/html", "UTF-8", null);
    }

    public void destroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
