package com.soltebex.sdk.util;

import android.util.Log;

import com.soltebex.sdk.image.DebugSettings;

/**
 * The SDK's log. Debug lines are written only in debug mode ({@link DebugSettings#debugMode});
 * warnings and errors always.
 */
public class SdkLogger {

    public static void debug(String tag, String message) {
        if (DebugSettings.debugMode) {
            Log.d(tag, message);
        }
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }
}
