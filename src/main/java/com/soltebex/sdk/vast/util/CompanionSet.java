package com.soltebex.sdk.vast.util;

import android.content.Context;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The &lt;Creatives&gt; of an ad: its linear creatives and its companions.
 */
public class CompanionSet {

    private final List<VastCreative> creatives = new ArrayList<>();
    private final List<CompanionEntry> companionEntries = new ArrayList<>();

    CompanionSet(Element creativesElement) {
        for (Element creative : MNGVast.children(creativesElement, "Creative")) {
            Element linear = MNGVast.child(creative, "Linear");
            if (linear != null) {
                creatives.add(new VastCreative(linear));
            }
            for (Element companion : MNGVast.children(MNGVast.child(creative, "CompanionAds"), "Companion")) {
                companionEntries.add(new CompanionEntry(companion));
            }
        }
    }

    public List<VastCreative> getCreatives() {
        return creatives;
    }

    public Iterable<CompanionEntry> getCompanionEntries() {
        return companionEntries;
    }

    /**
     * The companion with content that suits an ad space of width x height turned to the
     * orientation: the largest one that fits, else the smallest; null when no companion has
     * content.
     */
    public MNGCompanionAdConfiguration getBestCompanion(int height, int width, CompanionEntry.Orientation orientation, Context context) {
        int targetWidth = orientation == CompanionEntry.Orientation.PORTRAIT ? Math.min(width, height) : Math.max(width, height);
        int targetHeight = orientation == CompanionEntry.Orientation.PORTRAIT ? Math.max(width, height) : Math.min(width, height);
        CompanionEntry largestFitting = null;
        CompanionEntry smallest = null;
        for (CompanionEntry entry : companionEntries) {
            if (!entry.getResource().isAvailable()) {
                continue;
            }
            int area = entry.getWidth() * entry.getHeight();
            if (entry.getWidth() <= targetWidth && entry.getHeight() <= targetHeight
                    && (largestFitting == null || area > largestFitting.getWidth() * largestFitting.getHeight())) {
                largestFitting = entry;
            }
            if (smallest == null || area < smallest.getWidth() * smallest.getHeight()) {
                smallest = entry;
            }
        }
        CompanionEntry best = largestFitting != null ? largestFitting : smallest;
        return best == null ? null : new MNGCompanionAdConfiguration(best);
    }
}
