package com.obleno.sdk.podcast;

import android.content.Context;

import com.obleno.sdk.OblenoSDK;

/**
 * Readies the SDK for podcasts: the podcast manager needs the shared ads loader.
 */
final class PodcastSetup {

    private PodcastSetup() {
    }

    static void init(Context context) {
        OblenoSDK.init(context);
    }
}
