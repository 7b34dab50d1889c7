package com.soltebex.listener;

/**
 * Told when the user clicks an ad loaded by a {@link com.soltebex.SolteBexFactory}.
 */
public interface MNGClickListener {

    void onAdClicked();
}
