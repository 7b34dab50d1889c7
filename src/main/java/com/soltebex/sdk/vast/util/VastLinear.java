package com.soltebex.sdk.vast.util;

import org.w3c.dom.Element;

import java.util.List;

/**
 * An &lt;InLine&gt; ad: its impression and error trackers and its creatives.
 */
public class VastLinear {

    private final List<MNGTracker> impressionTrackers;
    private final List<MNGTracker> errorTrackers;
    private final CompanionSet companionSet;

    VastLinear(Element ad) {
        impressionTrackers = MNGVast.trackers(ad, "Impression", null);
        errorTrackers = MNGVast.trackers(ad, "Error", null);
        companionSet = new CompanionSet(MNGVast.child(ad, "Creatives"));
    }

    public List<MNGTracker> getImpressionTrackers() {
        return impressionTrackers;
    }

    public List<MNGTracker> getErrorTrackers() {
        return errorTrackers;
    }

    /**
     * The creatives of the ad: linear ones and companions.
     */
    public CompanionSet getCompanionSet() {
        return companionSet;
    }
}
