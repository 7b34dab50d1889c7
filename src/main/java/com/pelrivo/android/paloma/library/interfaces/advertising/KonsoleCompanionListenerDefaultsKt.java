/*
 * Empty static fallbacks for three of KonsoleCompanionListener's five callbacks, each taking the
 * listener as its first argument, so calling one has no effect. Showing and hiding have no default
 * here.
 */
package com.pelrivo.android.paloma.library.interfaces.advertising;

/**
 * Default behaviour for methods of {@link KonsoleCompanionListener}.
 */
public final class KonsoleCompanionListenerDefaultsKt
{
    public static void willShowCompanionBannerDefault(KonsoleCompanionListener konsoleCompanionListener)
    {
    }

    public static void spotDurationLeftDefault(KonsoleCompanionListener konsoleCompanionListener, String secs)
    {
    }

    public static void onCompanionBannerFailedDefault(KonsoleCompanionListener konsoleCompanionListener)
    {
    }
}
