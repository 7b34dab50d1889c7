/*
 * Shows a VAST companion ad in a web view. For a static image resource it loads an inline HTML
 * page whose image sits inside a link, and a WebViewClient turns the resulting navigation into a
 * click report carrying the companion's click-through URL. Other resource types load nothing here.
 * isReady reports whether the page finished loading.
 */
package com.soltebex.sdk.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltebex.sdk.AdWebView;
import com.soltebex.sdk.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.vast.util.MNGResource;

/**
 * A WebView to show Html Companion ads configured inside  {@link com.soltebex.sdk.vast.util.MNGCompanionAdConfiguration}
 */
@SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
public class MNGVastWebView extends AdWebView {
    private MNGResource resource;
    private MNGCompanionAdConfiguration companion;
    private WebViewListener listener;
    private boolean pageFinished;

    public MNGVastWebView(Context context, MNGCompanionAdConfiguration companionAd, WebViewListener l) {
        super(context);
        listener = l;
        companion = companionAd;
        resource = companion.getResource();

        // The client is installed before loading, so onPageFinished and the link navigation of
        // this first page are both caught.
        installClient();
        loadImageHtml();
    }

    private void loadImageHtml() {
        if (resource.getType() == MNGResource.Type.STATIC_RESOURCE && resource.getCreativeType() == MNGResource.CreativeType.IMAGE) {

            // The image URL is HTML-encoded so that quotes or angle brackets in it cannot break
            // out of the src attribute.
            String data = "<html>" +
                    "<head></head>" +
                    "<body style=\"margin:0;padding:0\"> " +
                    "<a href=\"https://www.google.com/\">" +
                    "<img src=\"" + htmlAttribute(resource.getUrl()) + "\" width=\"100%\" style=\"max-width:100%;max-height:100%;\" />" +
                    "</a>" +
                    "</body>" +
                    "</html>";
            this.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
    }

    // A null value becomes an empty attribute value.
    private static String htmlAttribute(String value) {
        return value == null ? "" : TextUtils.htmlEncode(value);
    }

    private void installClient() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished = true;
            }

            // Returning true keeps the WebView from navigating. The listener gets the companion's
            // click-through URL rather than the link target, and only when wasClicked reports a
            // click. Otherwise the load proceeds normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (wasClicked() && listener != null) {
                    listener.onClick(companion.getClickThroughUrl());
                }
                return wasClicked();
            }
        });
    }


    public boolean isReady() {
        return pageFinished;
    }

    /**
     * Handy WebView a listener
     */
    public interface WebViewListener {
        void onClick(String url);
    }
}
