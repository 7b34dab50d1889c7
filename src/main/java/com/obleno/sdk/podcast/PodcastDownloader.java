/*
 * Fetches the queued URLs one at a time, in the order enqueue received them, on a single
 * background thread. Each request only logs its response code or its exception, and enqueue
 * returns at once.
 */
package com.obleno.sdk.podcast;

import android.content.Context;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the queued URLs one after another on its own thread, in the order they came; the
 * answers are only logged.
 */
public class PodcastDownloader {
    private static final String TAG = "PodcastDownloader";
    /**
     * A single thread keeps the requests from overlapping.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    public PodcastDownloader(Context context) {
    }

    public void enqueue(final UrlRequest request) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) request.url.openConnection();
                    connection.setReadTimeout(30000);
                    // getResponseCode sends the request and waits for the status; the body is
                    // never read.
                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, TAG, "Response:" + connection.getResponseCode() + " on:" + request.url);
                } catch (Exception e) {
                    // A URL that is not http or https makes the cast fail, and that failure is
                    // logged here too.
                    Logger.log(LoggingBehavior.ERRORS, TAG, e.getClass().getSimpleName() + ": " + e.getMessage() + " on:" + request.url);
                } finally {
                    // Null when openConnection or the cast failed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
