package com.soltebex.sdk.vast.util;

import org.w3c.dom.Element;

/**
 * A &lt;Wrapper&gt; ad: like an inline ad, but its video is in the VAST document at its ad tag URL;
 * its own creatives only add trackers and companions.
 */
public class VastWrapper extends VastLinear {

    private final String adTagUrl;

    VastWrapper(Element wrapper) {
        super(wrapper);
        adTagUrl = MNGVast.text(MNGVast.child(wrapper, "VASTAdTagURI"));
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }
}
