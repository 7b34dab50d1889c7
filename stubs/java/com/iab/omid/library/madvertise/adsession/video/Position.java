// Stand-in for the IAB Open Measurement SDK's video position.
package com.iab.omid.library.madvertise.adsession.video;

public enum Position {
    STANDALONE
}
