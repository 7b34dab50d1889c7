/*
 * Merges one tracking event into the stored tracking data in ConfigStore. It then starts the
 * analytics upload service, or asks the listener to send once connected, according to the tracking
 * interval. The work runs under the listener's lock, so saves sharing a listener do not interleave
 * their read, merge and write steps.
 */
package com.soltebex.tasks;

import android.content.Context;
import android.content.Intent;

import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.ClassChecker;
import com.soltebex.util.ConfigStore;
import com.soltebex.util.Logger;
import com.soltebex.util.tracking.TrackingDataMerger;
import com.soltebex.util.tracking.TrackingEventData;
import com.soltebex.util.tracking.TrackingSaveListener;

/**
 * Save tracking data to application storage
 */
public final class TrackingSaveThread extends Thread {

    private static final String TAG = TrackingSaveThread.class.getSimpleName();

    private final TrackingEventData eventData;
    private Context context;
    private TrackingSaveListener listener;

    public TrackingSaveThread(TrackingSaveListener listener, TrackingEventData eventData, Context context) {
        this.listener = listener;
        this.eventData = eventData;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        synchronized (listener){
            ConfigStore configStore = new ConfigStore(context);

            // An interval of 0L cancels the operation
            long timeInterval = configStore.getTrackingInterval();
            if (timeInterval != 0L) {
                String storedPayload = configStore.getStoredTrackingData();
                // TrackingDataMerger combines the previously stored text with this event, and the
                // combined result replaces what was stored.
                storedPayload = TrackingDataMerger.merge(storedPayload, this.eventData);
                configStore.setStoredTrackingData(storedPayload);
                Logger.debug(TAG, "+++Saved tracking data: " + storedPayload);

                // Positive and unrestricted starts the service, -1 waits for connectivity when it
                // can be monitored, and every other case only keeps the data stored.
                if (!ClassChecker.isSendingRestricted() && timeInterval > 0L) {
                    // Start upload service
                    try {
                        this.context.startService(new Intent(this.context, MNGAnalyticsService.class));
                    } catch (IllegalStateException ise) {
                        // Only a failed service start is caught here; an exception from the store
                        // or the merger ends the thread.
                        MNGAnalyticsService.resetState();
                        Logger.error(TAG, "Unable to start analytics: " + ise);
                    }
                } else if (timeInterval == -1L){
                    if (ClassChecker.canMonitorConnectivity(this.context)) {
                        listener.sendWhenConnected(this.context);
                    }
                }
            } else {
                Logger.debug(TAG, "This operation has been cancelled");
            }
        }
    }
}
