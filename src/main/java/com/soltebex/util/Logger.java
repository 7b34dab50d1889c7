package com.soltebex.util;

import android.util.Log;

import com.soltebex.sdk.image.DebugSettings;
import com.soltebex.sdk.util.SdkLogger;

/**
 * The same log as {@link SdkLogger}, with the level names the factory side uses.
 */
public class Logger extends SdkLogger {

    public static void info(String tag, String message) {
        if (DebugSettings.debugMode) {
            Log.i(tag, message);
        }
    }

    public static void warning(String tag, String message) {
        warn(tag, message);
    }
}
