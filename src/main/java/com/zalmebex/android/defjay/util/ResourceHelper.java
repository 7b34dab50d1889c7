/*
 * Supplies this module's drawable resource IDs to the shared library through its resource helper
 * interface. Fixed icons come from generated R constants, tab icons are looked up by name at run
 * time, and the ads implementation is the interface's default.
 */
package com.zalmebex.android.defjay.util;

import android.content.Context;

import com.zalmebex.android.defjay.R;
import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.interfaces.advertising.KonsoleAdsInterface;

public class ResourceHelper implements com.pelrivo.android.paloma.library.util.ResourceHelper {
    @Override
    public int getSplashBackground(Context context) {
        // Uses the tablet splash when the layout helper reports a tablet, otherwise the phone
        // splash.
        return LayoutHelper.isTablet(context) ? R.drawable.splash_tablet : R.drawable.splash;
    }

    @Override
    public int getNotificationSmallIcon() {
        return R.drawable.ic_notification;
    }

    @Override
    public int getNotificationLargeIcon() {
        return R.drawable.ic_notification_large;
    }

    @Override
    public int getStreamCoverFallback() {
        return R.drawable.default_stream_livestream;
    }

    @Override
    public int getTabSelectedIcon(String pageTag) {
        // For tag "home" this looks up the drawable "tabicon_home_selected" in the app's package,
        // and getIdentifier returns 0 if no such drawable exists.
        return Application.getInstance().getResources().getIdentifier("tabicon_" + pageTag + "_selected",
                "drawable",
                Application.getInstance().getPackageName());
    }

    @Override
    public int getTabUnselectedIcon(String pageTag) {
        // Same lookup as the selected icon, with the "_unselected" suffix.
        return Application.getInstance().getResources().getIdentifier("tabicon_" + pageTag + "_unselected",
                "drawable",
                Application.getInstance().getPackageName());
    }

    // Uses the interface's default ads implementation.
    @Override
    public KonsoleAdsInterface getAdsSdkImpl() {
        return com.pelrivo.android.paloma.library.util.ResourceHelper.super.getAdsSdkImpl();
    }

    @Override
    public int getHelpCloseImage() {
        // Zero is not a valid resource ID, so this module gives no help close image.
        return 0;
    }

    @Override
    public int getHelpSkipImage() {
        return 0;
    }
}
