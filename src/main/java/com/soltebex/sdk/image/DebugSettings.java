package com.soltebex.sdk.image;

/**
 * Process-wide debug switch of the SDK; while it is off only warnings and errors are logged.
 */
public class DebugSettings {

    public static boolean debugMode;
}
