package com.soltebex.sdk.appsfire;

/**
 * Texts of native ads when the reply and the localizations have none.
 */
public class AFDefaults {

    public static final String DEFAULT_CTA_TEXT = "Install";
}
