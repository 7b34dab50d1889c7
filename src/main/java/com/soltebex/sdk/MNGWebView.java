package com.soltebex.sdk;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltebex.sdk.viewability.MAdvertiseOMConfigurationListener;
import com.soltebex.sdk.viewability.OmidSessionManager;

/**
 * Web view of a static HTML ad. Once the page has loaded its viewability session starts; a link
 * the user taps is not followed here but handed to the listener as a click.
 */
public class MNGWebView extends AdWebView {

    private final WebViewListener listener;
    private final MAdvertiseOMConfigurationListener omConfigurationListener;

    public MNGWebView(Context context, WebViewListener listener,
                      MAdvertiseOMConfigurationListener omConfigurationListener) {
        super(context);
        this.listener = listener;
        this.omConfigurationListener = omConfigurationListener;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                OmidSessionManager.getInstance().createSession(MNGWebView.this);
                if (MNGWebView.this.omConfigurationListener != null) {
                    MNGWebView.this.omConfigurationListener.notifyObstructionsOn(MNGWebView.this);
                }
                OmidSessionManager.getInstance().startSession(MNGWebView.this);
                if (MNGWebView.this.omConfigurationListener != null) {
                    MNGWebView.this.omConfigurationListener.notifyImpressionReadyOn(MNGWebView.this);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigations the page makes by itself, such as redirects, load here as usual.
                if (wasClicked()) {
                    onResetUserClick();
                    if (MNGWebView.this.listener != null) {
                        MNGWebView.this.listener.onClick(url);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public interface WebViewListener {
        void onClick(String url);
    }
}
