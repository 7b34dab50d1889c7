package com.soltebex.sdk.vpaid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.viewability.MAdvertiseOMConfigurationListener;
import com.soltebex.sdk.viewability.OmidSessionManager;

public class VpaidWebView extends WebView {

    /**
     * Media file URL, used both as the script source and to recognise load errors that belong to
     * that script.
     */
    private String scriptUrl;
    private MNGAdResponse adResponse;
    private final MAdvertiseOMConfigurationListener viewabilityListener;
    MNGVPAIDListener vpaidListener;

    public VpaidWebView(Context context,
                        MNGAdResponse adResponse,
                        MNGVPAIDListener vpaidListener,
                        MAdvertiseOMConfigurationListener viewabilityListener) {
        super(context);
        this.viewabilityListener = viewabilityListener;
        this.adResponse = adResponse;
        this.scriptUrl = adResponse.getVastConfiguration().getMediaFile().getUrl();
        this.vpaidListener = vpaidListener;
        configureWebView();
        // The URL is HTML-encoded because it sits inside a double-quoted src attribute; an
        // unencoded quote or ampersand in it would break the tag.
        String content = "<html><head><script type=\"text/javascript\" src=\"" + TextUtils.htmlEncode(this.scriptUrl) + "\"></script></head><body></body></html>";
        loadData(content, "text/html; charset=utf-8", "utf-8");
    }

    private void configureWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        setWebChromeClient(new WebChromeClient());

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The session is created, obstructions are registered, the session is started, and
                // only then is impression readiness signalled. Events are subscribed before initAd
                // so an AdLoaded raised during init is caught; startAd follows that AdLoaded.
                OmidSessionManager.getInstance().createSession(VpaidWebView.this);
                if(viewabilityListener != null) {
                    viewabilityListener.notifyObstructionsOn(VpaidWebView.this);
                }
                OmidSessionManager.getInstance().startSession(VpaidWebView.this);
                if(viewabilityListener != null) {
                    viewabilityListener.notifyImpressionReadyOn(VpaidWebView.this);
                }
                subscribeEvents();
                initAd2();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on subresources other than the creative script are ignored; only a failed
                // main page or a failed script request ends the ad through onAdError.
                if (request.isForMainFrame() || request.getUrl().toString().equals(scriptUrl)) {
                    vpaidListener.onAdError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("vpaid://")) {

                    // Event names are tested with contains in this fixed order, and only the first
                    // match is dispatched; an unrecognised name is dropped.
                    if (url.contains("AdLoaded")) {
                        vpaidListener.onAdLoaded();
                        // A creative may only be started once it has loaded.
                        startAd2();
                    } else if (url.contains("AdVideoStart")) {
                        vpaidListener.onAdVideoStart();
                    } else if (url.contains("AdVideoComplete")) {
                        vpaidListener.onAdVideoComplete();
                    } else if (url.contains("AdSkipped")) {
                        vpaidListener.onAdSkipped();
                    } else if (url.contains("AdClickThru")) {
                        String clickThruUrl = url.replace("vpaid://AdClickThru", "");
                        vpaidListener.onAdClickThru(clickThruUrl);
                    } else if (url.contains("AdStopped")) {
                        vpaidListener.onAdStopped();
                    } else if (url.contains("AdImpression")) {
                        vpaidListener.onAdImpression();
                    } else if (url.contains("AdPaused")) {
                        vpaidListener.onAdPaused();
                    } else if (url.contains("AdPlaying")) {
                        vpaidListener.onAdResumed();
                    } else if (url.contains("AdVideoMidpoint")) {
                        vpaidListener.onAdVideoMidPoint();
                    } else if (url.contains("AdVideoFirstQuartile")) {
                        vpaidListener.onAdVideoFirstQuartile();
                    } else if (url.contains("AdVideoThirdQuartile")) {
                        vpaidListener.onAdVideoThirdQuartile();
                    } else if(url.contains("AdUserClose")){
                        vpaidListener.onAdUserClose();
                    } else if (url.contains("AdStarted")) {
                        vpaidListener.onAdStarted();
                    } else if (url.contains("AdError")) {
                        vpaidListener.onAdError();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called with no arguments; getVPAIDAd must already be defined by the loaded script, which is
     * why this runs only from onPageFinished.
     */
    private void initAd2() {
        evaluateScript("window.getVPAIDAd().initAd()");
    }

    private void startAd2() {
        evaluateScript("window.getVPAIDAd().startAd()");
    }

    private void subscribeEvents() {
        subscribeEvent("AdLoaded");
        subscribeEvent("AdStarted");
        subscribeEvent("AdStopped");
        subscribeEvent("AdSkipped");
        subscribeEvent("AdImpression");
        subscribeEvent("AdClickThru");
        subscribeEvent("AdVideoStart");
        subscribeEvent("AdVideoFirstQuartile");
        subscribeEvent("AdVideoMidpoint");
        subscribeEvent("AdVideoThirdQuartile");
        subscribeEvent("AdVideoComplete");
        subscribeEvent("AdUserClose");
        subscribeEvent("AdError");
        subscribeEvent("AdPaused");
        subscribeEvent("AdPlaying");
    }

    private void subscribeEvent(String subscribe) {
        String js;
        if (subscribe.equals("AdClickThru")) {
            js = "window.getVPAIDAd().subscribe(function(url){var f=document.createElement('iframe');f.style.display='none';f.src='vpaid://" + subscribe + "'+(url||'');document.body.appendChild(f);},'" + subscribe + "')";
        } else {
            js = "window.getVPAIDAd().subscribe(function(){var f=document.createElement('iframe');f.style.display='none';f.src='vpaid://" + subscribe + "';document.body.appendChild(f);},'" + subscribe + "')";
        }
        evaluateScript(js);
    }

    /**
     * Uses evaluateJavascript from API 19 onward and discards any result; older versions run the
     * script by loading it as a javascript: URL instead.
     */
    public void evaluateScript(String script) {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(script, null);
        }
        else {
            loadUrl("javascript:" + script);
        }
    }
}
