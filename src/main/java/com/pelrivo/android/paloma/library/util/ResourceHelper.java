/*
 * Each app supplies drawable resource IDs through this interface for the splash screen, tab icons
 * looked up by function name, help buttons, the stream cover fallback and notification icons.
 */
package com.pelrivo.android.paloma.library.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelrivo.android.paloma.library.interfaces.advertising.KonsoleAdsImpl;
import com.pelrivo.android.paloma.library.interfaces.advertising.KonsoleAdsInterface;

public interface ResourceHelper {

    @NonNull
    public default KonsoleAdsInterface getAdsSdkImpl() {
        return KonsoleAdsImpl.getInstance();
    }

    public int getSplashBackground(Context context);

    public int getTabUnselectedIcon(String functionName);

    public int getTabSelectedIcon(String functionName);

    public int getHelpSkipImage();

    public int getHelpCloseImage();

    public int getStreamCoverFallback();

    public int getNotificationLargeIcon();

    public int getNotificationSmallIcon();
}
