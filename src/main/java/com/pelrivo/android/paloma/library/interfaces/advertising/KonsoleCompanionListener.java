/*
 * Five companion-banner callbacks: before showing, spotDurationLeft with a seconds string, shown,
 * hidden and failed.
 */
package com.pelrivo.android.paloma.library.interfaces.advertising;

/**
 * Callbacks for companion banners.
 */
public interface KonsoleCompanionListener
{
    void willShowCompanionBanner();

    void spotDurationLeft(String secs);

    void onCompanionBannerShowing();

    void onCompanionBannerHiding();

    void onCompanionBannerFailed();
}
