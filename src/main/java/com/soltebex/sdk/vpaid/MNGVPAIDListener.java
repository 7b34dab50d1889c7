package com.soltebex.sdk.vpaid;

/**
 * The VPAID events of a creative, as {@link VpaidWebView} hears them from its script.
 */
interface MNGVPAIDListener {

    void onAdLoaded();

    void onAdStarted();

    void onAdStopped();

    void onAdSkipped();

    void onAdClickThru(String url);

    void onAdImpression();

    void onAdPaused();

    /**
     * The creative plays again after a pause (AdPlaying).
     */
    void onAdResumed();

    void onAdUserClose();

    void onAdError();

    void onAdVideoStart();

    void onAdVideoFirstQuartile();

    void onAdVideoMidPoint();

    void onAdVideoThirdQuartile();

    void onAdVideoComplete();
}
