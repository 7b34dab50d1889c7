package com.soltebex.util;

/**
 * The banner sizes the app can ask the factory for.
 */
public class MNGAdSize {

    /**
     * The standard 320x50 dp banner.
     */
    public static final MNGFrame MNG_BANNER = new MNGFrame(320, 50);

    /**
     * A 50 dp high banner as wide as the screen.
     */
    public static final MNGFrame MNG_DYNAMIC_BANNER = new MNGFrame(-1, 50);
}
