/*
 * The start command claims a static flag and, if no upload holds it, a worker thread reads the
 * shared preferences store and posts first the events and then the tracking data as JSON. Each
 * kind is cleared only after a 2xx reply. The flag is reset and the service stopped in a finally
 * block, so a failed or throwing upload still frees the next start.
 */
package com.soltebex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.soltebex.endpoints.Endpoints;
import com.soltebex.sdk.util.HttpUtils;
import com.soltebex.util.ConfigStore;
import com.soltebex.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Uploads the stored events and tracking data on a thread of its own and removes what the server
 * accepted. One upload runs at a time; a start during an upload is ignored.
 */
public class MNGAnalyticsService extends Service {

    private static final String TAG = MNGAnalyticsService.class.getSimpleName();
    /**
     * Static, so it is shared by every start and instance; it is read and written only inside the
     * synchronized methods on this class.
     */
    private static boolean running;

    /**
     * Lets the next start upload again, also after a start that could not run.
     */
    public static synchronized void resetState() {
        running = false;
    }

    /**
     * Check and set happen under one lock, so two starts arriving together cannot both begin an
     * upload.
     */
    private static synchronized boolean markRunning() {
        if (running) {
            return false;
        }
        running = true;
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (!markRunning()) {
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The store is used on the worker thread because its setters commit to disk
                    // synchronously.
                    upload(new ConfigStore(MNGAnalyticsService.this));
                } finally {
                    // Reset comes before stopping so the flag is cleared even when the upload
                    // throws.
                    resetState();
                    // Stops the service only if this start id is the latest one.
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void upload(ConfigStore store) {
        String events = store.getStoredEvents();
        // An empty string means nothing is stored, so no request is made; on a failed post the
        // events stay for the next start.
        if (!events.isEmpty() && post(Endpoints.DispatcherUrls.eventUrl("events"), events)) {
            removeSentEvents(store, events);
        }
        String tracking = store.getStoredTrackingData();
        if (!tracking.isEmpty() && post(Endpoints.DispatcherUrls.eventUrl("tracking"), tracking)) {
            // Data merged in during the upload is kept for the next one.
            if (tracking.equals(store.getStoredTrackingData())) {
                store.setStoredTrackingData("");
            }
        }
    }

    /**
     * Events appended while the upload ran stay stored.
     */
    private static void removeSentEvents(ConfigStore store, String sent) {
        try {
            // Example: 3 events were sent and 5 are stored now because 2 were appended meanwhile;
            // the loop keeps indexes 3 and 4.
            int sentCount = new JSONArray(sent).length();
            JSONArray stored = new JSONArray(store.getStoredEvents());
            JSONArray rest = new JSONArray();
            for (int i = sentCount; i < stored.length(); i++) {
                rest.put(stored.get(i));
            }
            // An empty remainder is stored as "" rather than "[]", which the emptiness check in
            // the upload expects.
            store.setStoredEvents(rest.length() == 0 ? "" : rest.toString());
        } catch (JSONException e) {
            // Stored text that is not a JSON array drops all stored events.
            store.setStoredEvents("");
        }
    }

    private static boolean post(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = HttpUtils.openConnection(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The bytes are UTF-8 to match the charset named in the content type.
            out.write(json.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            Logger.debug(TAG, "upload to " + url + ": " + status);
            // Only 2xx counts as accepted; a 500 returns false and keeps the data stored.
            return status >= 200 && status < 300;
        } catch (IOException e) {
            Logger.error(TAG, "upload to " + url + " failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                // Runs after an IOException too.
                connection.disconnect();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }
}
