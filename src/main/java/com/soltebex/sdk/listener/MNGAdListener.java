package com.soltebex.sdk.listener;

import com.soltebex.sdk.MNGAd;

/**
 * Told about the life of an ad. The ad argument may be null when an inner view reports.
 */
public interface MNGAdListener {

    void onAdLoaded(MNGAd ad);

    void onAdClicked(MNGAd ad);

    void onError(MNGAd ad, Exception exception);
}
