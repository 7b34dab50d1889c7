package com.soltebex.util.tracking;

import android.content.Context;

/**
 * Uploads the stored data once the device is connected. Saving threads also lock on it, so that
 * only one of them reads and writes the store at a time.
 */
public interface TrackingSaveListener {

    void sendWhenConnected(Context context);
}
