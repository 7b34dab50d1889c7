// Stand-in for the IAB Open Measurement SDK's ad session context.
package com.iab.omid.library.madvertise.adsession;

import android.webkit.WebView;

import java.util.List;

/**
 * Keeps none of the arguments, unlike the OM SDK, whose context holds partner, view and scripts.
 */
public final class AdSessionContext {

    private AdSessionContext() {
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new AdSessionContext();
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
                                                                List<VerificationScriptResource> verificationScriptResources,
                                                                String customReferenceData) {
        if (partner == null || omidJsScriptContent == null || verificationScriptResources == null) {
            throw new IllegalArgumentException("Partner, OM script and verification resources are required");
        }
        return new AdSessionContext();
    }
}
