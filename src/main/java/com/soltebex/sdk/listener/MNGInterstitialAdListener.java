package com.soltebex.sdk.listener;

import com.soltebex.sdk.MNGAd;

/**
 * Told about the life of an interstitial ad, on the main thread.
 */
public interface MNGInterstitialAdListener extends MNGAdListener {

    void onInterstitialDisplayed(MNGAd ad);

    void onInterstitialDismissed(MNGAd ad);
}
