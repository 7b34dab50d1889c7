package com.soltebex.sdk.listener;

import com.soltebex.sdk.MNGAd;

/**
 * Told about the life of an infeed ad, on the main thread.
 */
public interface MNGInfeedListener {

    void onInfeedLoaded(MNGAd ad);

    void onInfeedClicked(MNGAd ad);

    /**
     * The request gave no ad.
     */
    void onInfeedFailed(MNGAd ad, Exception exception);

    /**
     * The loaded ad failed to show.
     */
    void onInfeedError(MNGAd ad, Exception exception);
}
