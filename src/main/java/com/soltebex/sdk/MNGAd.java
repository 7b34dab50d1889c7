package com.soltebex.sdk;

/**
 * An ad format of the SDK: it loads its ad from the server and is destroyed when no longer needed.
 */
public interface MNGAd {

    void loadAd();

    void destroy();
}
