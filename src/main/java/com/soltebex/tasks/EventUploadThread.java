/*
 * Adds one tracking payload to the JSON array of events kept in ConfigStore. Then, depending on
 * the configured events interval, it either starts the analytics upload service or asks the sender
 * to send once connectivity returns. The whole read-modify-write runs while holding the sender's
 * lock, so threads sharing one sender do not overwrite each other's stored events.
 */
package com.soltebex.tasks;

import android.content.Context;
import android.content.Intent;

import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.util.ClassChecker;
import com.soltebex.util.ConfigStore;
import com.soltebex.util.Logger;
import com.soltebex.util.TrackingPayload;
import com.soltebex.util.TrackingSender;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class which save payload in local storage and
 * decide to upload or not the tracking data
 */
public class EventUploadThread extends Thread {

    private static final String TAG = EventUploadThread.class.getSimpleName();

    private TrackingSender sender;
    private TrackingPayload payload;
    private Context context;

    public EventUploadThread(TrackingSender sender, TrackingPayload payload, Context context) {
        this.sender = sender;
        this.payload = payload;
        this.context = context;
    }

    private void writePayload(ConfigStore configStore) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(payload.toJson());
        configStore.setStoredEvents(array.toString());
    }

    @Override
    public void run() {
        // Thread.run does nothing here, since no Runnable was passed to the constructor.
        super.run();
        synchronized (sender) {
            try {
                ConfigStore configStore = new ConfigStore(context);

                // An interval of 0L cancels the operation
                long timeInterval = configStore.getEventsInterval();
                if (timeInterval != 0L) {
                    String storedPayload = configStore.getStoredEvents();
                    // With nothing stored yet, the payload starts a new one-element array;
                    // otherwise the stored text is parsed and extended, and if it is not valid
                    // JSON the exception is logged and this payload is not stored.
                    if (!storedPayload.isEmpty()) {
                        appendToStoredPayload(storedPayload, configStore);
                    } else {
                        writePayload(configStore);
                    }
                } else {
                    Logger.debug(TAG, "This operation has been cancelled");
                    return;
                }

                // Positive intervals start the upload service unless sending is restricted; -1
                // defers to the sender when connectivity can be monitored. Any other negative
                // value, or a restricted positive one, leaves the events stored with no upload
                // triggered.
                if (!ClassChecker.isSendingRestricted() && timeInterval > 0L) {
                    // Start upload service
                    try {
                        this.context.startService(new Intent(this.context, MNGAnalyticsService.class));
                    } catch (IllegalStateException ise) {
                        // If the service cannot be started, its state is reset and the events stay
                        // in storage for a later attempt.
                        MNGAnalyticsService.resetState();
                        Logger.error(TAG, "Unable to start analytics: " + ise);
                    }
                } else if (timeInterval == -1L){
                    if (ClassChecker.canMonitorConnectivity(this.context)) {
                        sender.sendWhenConnected(this.context);
                    }
                }

            } catch (JSONException jsonException) {
                Logger.error(TAG, jsonException.toString());
            } catch (Exception exception) {
                Logger.error(TAG, exception.toString());
            }
        }
    }

    private void appendToStoredPayload(String storedPayload, ConfigStore configStore) throws JSONException {
        JSONArray array = new JSONArray(storedPayload);
        array.put(payload.toJson());

        configStore.setStoredEvents(array.toString());
    }
}
