package com.soltebex.sdk.appsfire;

import java.util.HashMap;

/**
 * Native ad helpers. The localizations, by language code, stay null until some are loaded; the
 * defaults are used meanwhile.
 */
public class MNGAFUtils {

    public static HashMap<String, AFLocalization> localizations;
}
