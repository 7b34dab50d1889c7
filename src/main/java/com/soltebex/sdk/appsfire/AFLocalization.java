package com.soltebex.sdk.appsfire;

/**
 * The texts of native ads in one language.
 */
public class AFLocalization {

    private final String ctaText;

    public AFLocalization(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getCtaText() {
        return ctaText;
    }
}
