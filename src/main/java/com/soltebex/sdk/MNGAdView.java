/*
 * Shows one ad response in a WebView that fills this frame and reports load, failure and click
 * events to an AdListener. The constructor builds the WebView and loads content at once, so
 * listener callbacks can fire before the constructor returns. loadContent picks the source: inline
 * HTML, app store HTML or a plain URL. Script injection and session stop go through the shared
 * OmidSessionManager singleton, and clicks come back from the WebView through onClick. destroyAd
 * ends the session, destroys the WebView and detaches the view.
 */
package com.soltebex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.soltebex.sdk.util.AdType;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.viewability.MAdvertiseOMConfigurationListener;
import com.soltebex.sdk.viewability.OmidSessionManager;

/**
 * Ad view for displaying the ad content on the screen
 */
@SuppressLint("SetJavaScriptEnabled")
public class MNGAdView extends FrameLayout implements MNGWebView.WebViewListener {

    private static final String logTag = MNGAdView.class.getSimpleName();

    private AdListener listener;
    private MNGWebView webView;
    private MNGAdResponse adResponse;
    private final MAdvertiseOMConfigurationListener omConfigurationListener;

    public MNGAdView(Context context,
              MNGAdResponse adResponse,
              MAdvertiseOMConfigurationListener omConfigurationListener,
              AdListener listener) {
        super(context);
        // These fields must be set before setupWebView, because loading reads adResponse and may
        // call the listener straight away.
        this.listener = listener;
        this.omConfigurationListener = omConfigurationListener;
        this.adResponse = adResponse;
        setupWebView();
    }

    private void notifyFailedToLoad(String message) {
        if (listener != null) {
            SdkLogger.debug(logTag, "notify ad Failed");
            listener.onFailedToLoad(message);
        }
    }

    private void setupWebView() {
        webView = new MNGWebView(getContext(), this, omConfigurationListener);
        // Mixed-content settings exist only from API 21, so older devices keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        loadContent();
    }

    private void notifyAdClicked() {
        if (listener != null) {
            SdkLogger.debug(logTag, "notify ad clicked");
            listener.onAdClicked();
        }
    }

    private void notifyLoadSucceeded() {
        if (listener != null) {
            SdkLogger.debug(logTag, "notify load succeeded");
            listener.onLoaded();
        }
    }

    private void loadContent() {
        try {
            // Inline HTML is used for image ads and whenever the content URL is null or empty, so
            // an empty URL never reaches loadUrl.
            if (adResponse.getFormat() == AdType.IMAGE || adResponse.getContentUrl() == null || "".equals(adResponse.getContentUrl())) {

                String contentHtml = OmidSessionManager.getInstance().injectHtmlScript(webView,
                        adResponse.getContent(),
                        adResponse.getLandingPageUrl(),
                        adResponse.getViewabilityScript());

                SdkLogger.debug(logTag, "loading http web page with base url: " + adResponse.getBaseUrl());
                // The base URL resolves relative links in the injected HTML; setBaseUrl in
                // MNGAdResponse prefixes "https:" when the stored value lacks "http".
                webView.loadDataWithBaseURL(adResponse.getBaseUrl(), contentHtml, "text/html;charset=utf-8", "UTF-8", null);
                SdkLogger.debug(logTag, "loaded content");
            } else if (adResponse.getAppStoreUrl() != null && !adResponse.getAppStoreUrl().isEmpty()) {

                String html = OmidSessionManager.getInstance().injectHtmlScript(webView,
                        adResponse.getAppStoreUrl(),
                        adResponse.getLandingPageUrl(),
                        adResponse.getViewabilityScript());

                SdkLogger.debug(logTag, "loading http web page with base url: " + adResponse.getBaseUrl());
                webView.loadDataWithBaseURL(adResponse.getBaseUrl(), html,
                        "text/html;charset=utf-8", "UTF-8", null);
                SdkLogger.debug(logTag, "loaded downloaded html content");

            } else {
                webView.loadUrl(adResponse.getContentUrl());
                SdkLogger.debug(logTag, "load url ");
            }
            // Success is reported once the load call returns, without waiting for the page to
            // finish. Any Throwable raised while building or loading the content is reported as a
            // failure instead.
            notifyLoadSucceeded();
        } catch (Throwable e) {
            SdkLogger.error(logTag, "Exception in show content", e);
            notifyFailedToLoad("Exception in show content");
        }
    }

    @Override
    public void onClick(String url) {
        // Click URLs get the same macro substitution as the ad's content, using the response's ad
        // id, click URL, request builder and session id. The click type then decides how openUrl
        // opens the result.
        String replaced = DeviceUtils.replaceMacros(url, adResponse.getAdId(), adResponse.getUrlClick(),
                adResponse.getRequestBuilder(), adResponse.getSessionId());
        DeviceUtils.openUrl(replaced, adResponse.getClickType(), getContext());
        notifyAdClicked();
    }

    /**
     * Removes itself from the parent view and destroys the ad
     */
    public void destroyAd() {
        if (webView != null) {
            try {
                // Ending the session can throw IllegalStateException, which is logged and ignored
                // so that the WebView is still destroyed.
                OmidSessionManager.getInstance().stopSession(webView);
            } catch (IllegalStateException e) {
                SdkLogger.error(logTag, "Ignoring session stop " + e);
            }
            webView.destroy();
            // Setting the field to null makes a second destroyAd call skip the WebView part and
            // only detach the view.
            webView = null;
        }
        if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    public interface AdListener {
        /**
         * Called once content is loaded into the view
         */
        void onLoaded();

        /**
         * Called once loading failed
         */
        void onFailedToLoad(String message);

        /**
         * Called once {@link MNGAdView} was clicked
         */
        void onAdClicked();
    }
}
