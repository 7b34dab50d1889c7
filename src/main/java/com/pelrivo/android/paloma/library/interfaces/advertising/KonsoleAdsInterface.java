/*
 * Contract for an ad provider that covers two init overloads throwing
 * AdsSdkInitializationException, companion-view placement, stream URL decoration, song and artist
 * metadata, and player start and stop notices. Ad requests report their outcome to a
 * KonsoleAdRequestListener. KonsoleAdsImpl implements every method as a no-op, and
 * KonsoleAdsInterfaceDefaultsKt supplies shared fallback bodies.
 */
package com.pelrivo.android.paloma.library.interfaces.advertising;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Interface to the ad sdk's
 */
public interface KonsoleAdsInterface
{
    void init(Application application) throws AdsSdkInitializationException;

    void init(Application application, Map<String, String> adConfig) throws AdsSdkInitializationException;

    void addCompanionViewToLayout(ViewGroup companionLayout);

    void addCompanionViewToLayout(ViewGroup companionLayout, KonsoleCompanionListener companionListener);

    String decorateURL(final String url);

    void onMetadata(String song, String artist);

    boolean hasClientInsertZoneId(String liveStreamURL);

    void onPlayerStarted(String liveStreamURL);

    void onPlayerStopped();

    boolean isPlayingAdResponse();

    boolean makeAdRequest(Context context, String liveStreamURL, KonsoleAdRequestListener adRequestListener);

    void stopAdPlay();

    void setAdRequestListener(KonsoleAdRequestListener adRequestListener);

    void updateConfigParams(final Context context);

    boolean isServiceEnabled();
}
