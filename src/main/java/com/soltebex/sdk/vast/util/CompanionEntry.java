package com.soltebex.sdk.vast.util;

import org.w3c.dom.Element;

import java.util.List;

/**
 * One &lt;Companion&gt;: the end card shown when the video is over.
 */
public class CompanionEntry {

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    private final int width;
    private final int height;
    private final MNGResource resource;
    private final String clickThroughUrl;
    private final List<MNGTracker> clickTrackers;
    private final List<MNGTracker> creativeViewTrackers;

    CompanionEntry(Element companion) {
        width = MNGVast.intAttribute(companion, "width");
        height = MNGVast.intAttribute(companion, "height");
        resource = readResource(companion);
        clickThroughUrl = MNGVast.text(MNGVast.child(companion, "CompanionClickThrough"));
        clickTrackers = MNGVast.trackers(companion, "CompanionClickTracking", "click");
        creativeViewTrackers = MNGVast.trackers(MNGVast.child(companion, "TrackingEvents"), "Tracking", "creativeView");
    }

    private static MNGResource readResource(Element companion) {
        Element element = MNGVast.child(companion, "StaticResource");
        if (element != null) {
            MNGResource.CreativeType creativeType = element.getAttribute("creativeType").startsWith("image/")
                    ? MNGResource.CreativeType.IMAGE : MNGResource.CreativeType.OTHER;
            return new MNGResource(MNGResource.Type.STATIC_RESOURCE, creativeType, MNGVast.text(element));
        }
        element = MNGVast.child(companion, "HTMLResource");
        if (element != null) {
            return new MNGResource(MNGResource.Type.HTML_RESOURCE, MNGResource.CreativeType.OTHER, MNGVast.text(element));
        }
        element = MNGVast.child(companion, "IFrameResource");
        if (element != null) {
            return new MNGResource(MNGResource.Type.IFRAME_RESOURCE, MNGResource.CreativeType.OTHER, MNGVast.text(element));
        }
        return new MNGResource(null, MNGResource.CreativeType.OTHER, null);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public MNGResource getResource() {
        return resource;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List<MNGTracker> getClickTrackers() {
        return clickTrackers;
    }

    public List<MNGTracker> getCreativeViewTrackers() {
        return creativeViewTrackers;
    }
}
