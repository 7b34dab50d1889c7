package com.soltebex.sdk.vpaid;

/**
 * Told when a VPAID ad has ended and its host should close it.
 */
public interface MNGVpaidCloseListener {

    void onClose();
}
