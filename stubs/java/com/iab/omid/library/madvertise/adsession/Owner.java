// Stand-in for the IAB Open Measurement SDK's event owner.
package com.iab.omid.library.madvertise.adsession;

public enum Owner {
    NATIVE
}
