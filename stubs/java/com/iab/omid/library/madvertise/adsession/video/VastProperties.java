// Stand-in for the IAB Open Measurement SDK's VAST properties.
package com.iab.omid.library.madvertise.adsession.video;

public final class VastProperties {

    private final boolean autoPlay;
    private final Position position;

    private VastProperties(boolean autoPlay, Position position) {
        this.autoPlay = autoPlay;
        this.position = position;
    }

    /**
     * Accepts a null position, which the OM SDK rejects.
     */
    public static VastProperties createVastPropertiesForNonSkippableVideo(boolean autoPlay, Position position) {
        return new VastProperties(autoPlay, position);
    }
}
