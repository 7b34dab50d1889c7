/*
 * Supplies one lazily created KonsoleAdsInterface whose methods do nothing. Every boolean query
 * returns false, decorateURL returns its input, and makeAdRequest returns false without calling
 * the listener. The two-argument init goes through KonsoleAdsInterfaceDefaultsKt.initDefault back
 * to the empty one-argument init, so the ad config is ignored.
 */
package com.pelrivo.android.paloma.library.interfaces.advertising;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import java.util.Map;

/**
 * No-op implementation of {@link KonsoleAdsInterface}.
 */
public class KonsoleAdsImpl implements KonsoleAdsInterface
{
    /**
     * Holds the single instance, created on the first getInstance call and then returned by every
     * later call.
     */
    private static KonsoleAdsInterface adsInterface;

    private KonsoleAdsImpl()
    {
        //no instantiation
    }

    @NonNull
    public static KonsoleAdsInterface getInstance()
    {
        if (adsInterface == null)
        {
            adsInterface = new KonsoleAdsImpl();
        }

        return adsInterface;
    }

    @Override
    public void init(Application application) throws AdsSdkInitializationException
    {
    }

    @Override
    public void init(Application application, Map<String, String> adConfig) throws AdsSdkInitializationException
    {
        // Delegating keeps this overload's behaviour the same as the one-argument init, which is
        // empty here.
        KonsoleAdsInterfaceDefaultsKt.initDefault(this, application, adConfig);
    }

    @Override
    public void addCompanionViewToLayout(ViewGroup companionLayout)
    {
    }

    @Override
    public void addCompanionViewToLayout(ViewGroup companionLayout, KonsoleCompanionListener companionListener)
    {
    }

    @Override
    public String decorateURL(String url)
    {
        // Callers get the stream address unchanged.
        return url;
    }

    @Override
    public void onMetadata(String song, String artist)
    {
    }

    @Override
    public boolean hasClientInsertZoneId(String liveStreamURL)
    {
        return false;
    }

    @Override
    public void onPlayerStarted(String liveStreamURL)
    {
    }

    @Override
    public void onPlayerStopped()
    {
    }

    @Override
    public boolean isPlayingAdResponse()
    {
        return false;
    }

    @Override
    public boolean makeAdRequest(Context context, String liveStreamURL, KonsoleAdRequestListener adRequestListener)
    {
        return false;
    }

    @Override
    public void stopAdPlay()
    {
    }

    @Override
    public void setAdRequestListener(KonsoleAdRequestListener adRequestListener)
    {
    }

    @Override
    public void updateConfigParams(final Context context)
    {
    }

    @Override
    public boolean isServiceEnabled()
    {
        return false;
    }
}
