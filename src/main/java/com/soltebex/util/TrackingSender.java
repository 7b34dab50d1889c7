/*
 * Implements the save listener by checking the network through DeviceUtils on the application
 * context, then either starting MNGAnalyticsService at once or registering one CONNECTIVITY_ACTION
 * receiver. That receiver unregisters itself on the first broadcast that finds the network up,
 * then starts the service. The receiver field is shared state guarded by the instance lock.
 */
package com.soltebex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.tracking.TrackingSaveListener;

/**
 * Starts the analytics upload now when the device is connected, else on the next connectivity
 * change that connects it.
 */
public class TrackingSender implements TrackingSaveListener {

    private static final String TAG = TrackingSender.class.getSimpleName();
    /**
     * Null while no receiver is registered; set and cleared only under the instance lock, so
     * repeated offline calls register a single receiver.
     */
    private BroadcastReceiver connectivityReceiver;

    @Override
    public synchronized void sendWhenConnected(Context context) {
        // The same application context registers and later unregisters the receiver, as
        // unregistering requires.
        final Context appContext = context.getApplicationContext();
        if (DeviceUtils.isNetworkAvailable(appContext)) {
            startUpload(appContext);
            return;
        }
        // A receiver already waits, and a second one would start the upload twice.
        if (connectivityReceiver != null) {
            return;
        }
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-checked on each broadcast, because a broadcast may also report a disconnect.
                if (DeviceUtils.isNetworkAvailable(appContext)) {
                    // Clearing the field under the lock keeps it in step with the null check in
                    // sendWhenConnected.
                    synchronized (TrackingSender.this) {
                        appContext.unregisterReceiver(this);
                        connectivityReceiver = null;
                    }
                    startUpload(appContext);
                }
            }
        };
        appContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void startUpload(Context context) {
        try {
            context.startService(new Intent(context, MNGAnalyticsService.class));
        } catch (IllegalStateException e) {
            MNGAnalyticsService.resetState();
            Logger.error(TAG, "Unable to start analytics: " + e);
        }
    }
}
