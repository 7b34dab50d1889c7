package com.soltebex.sdk.vast.util;

import org.w3c.dom.Element;

/**
 * One &lt;Ad&gt;: an inline ad or a wrapper that points to another VAST document.
 */
public class VastAdEntry {

    private final VastLinear inLine;
    private final VastWrapper wrapper;

    VastAdEntry(Element ad) {
        Element inLineElement = MNGVast.child(ad, "InLine");
        Element wrapperElement = MNGVast.child(ad, "Wrapper");
        inLine = inLineElement == null ? null : new VastLinear(inLineElement);
        wrapper = wrapperElement == null ? null : new VastWrapper(wrapperElement);
    }

    /**
     * An ad is usable with exactly one of inline or wrapper.
     */
    public boolean isValid() {
        return hasInLine() != hasWrapper();
    }

    public boolean hasInLine() {
        return inLine != null;
    }

    public VastLinear getInLine() {
        return inLine;
    }

    public boolean hasWrapper() {
        return wrapper != null;
    }

    public VastWrapper getWrapper() {
        return wrapper;
    }
}
