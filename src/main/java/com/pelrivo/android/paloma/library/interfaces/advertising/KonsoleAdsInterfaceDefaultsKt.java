/*
 * Static fallback bodies for KonsoleAdsInterface, each taking the instance as its first argument.
 * addCompanionViewToLayoutDefault forwards to the two-argument overload with a null listener, and
 * initDefault drops the config and calls the one-argument init. The two query defaults return
 * false, and updateConfigParamsDefault does nothing.
 */
package com.pelrivo.android.paloma.library.interfaces.advertising;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Default behaviour for methods of {@link KonsoleAdsInterface}.
 */
public final class KonsoleAdsInterfaceDefaultsKt
{
    public static void addCompanionViewToLayoutDefault(KonsoleAdsInterface konsoleAdsInterface, ViewGroup companionLayout)
    {
        // Any two-argument overload reached this way must accept a null listener.
        konsoleAdsInterface.addCompanionViewToLayout(companionLayout, null);
    }

    public static void initDefault(KonsoleAdsInterface konsoleAdsInterface, Application application, Map<String, String> adConfig) throws
            AdsSdkInitializationException
    {
        konsoleAdsInterface.init(application);
    }

    public static boolean hasClientInsertZoneIdDefault(KonsoleAdsInterface konsoleAdsInterface, String liveStreamURL)
    {
        return false;
    }

    public static boolean isServiceEnabledDefault(KonsoleAdsInterface konsoleAdsInterface)
    {
        return false;
    }

    public static void updateConfigParamsDefault(KonsoleAdsInterface konsoleAdsInterface, final Context context)
    {
    }
}
