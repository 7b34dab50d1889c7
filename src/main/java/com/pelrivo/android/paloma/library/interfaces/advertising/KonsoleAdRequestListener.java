package com.pelrivo.android.paloma.library.interfaces.advertising;

/**
 * Callbacks for ad requests and ad playback.
 */
public interface KonsoleAdRequestListener
{
    void onAdResponseSuccess();

    void onAdResponseError();

    void onAdPlayStarted();

    void onAdPlayStopped();

    void onAdPlayEnded();

    void onAdBuffering();

    void onAdPlayerError();
}
