// Stand-in for the IAB Open Measurement SDK's ad session configuration.
package com.iab.omid.library.madvertise.adsession;

public final class AdSessionConfiguration {

    private AdSessionConfiguration() {
    }

    /**
     * Stores no owner or flag, unlike the OM SDK.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner,
                                                                      boolean isolateVerificationScripts) {
        if (impressionOwner == null) {
            throw new IllegalArgumentException("Impression owner is required");
        }
        return new AdSessionConfiguration();
    }
}
