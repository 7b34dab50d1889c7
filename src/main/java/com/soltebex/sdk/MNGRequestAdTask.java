package com.soltebex.sdk;

import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.vast.VastConfigFetcher;
import com.soltebex.sdk.vast.util.MNGVastConfiguration;

/**
 * Asks the ad server for one ad on a thread of its own and parses the reply; a VAST reply is
 * turned into its video configuration, wrappers followed, before it is handed on. The listener is
 * called on that thread, once, unless the task was cancelled before.
 */
public class MNGRequestAdTask extends Thread {

    private static final String TAG = MNGRequestAdTask.class.getSimpleName();

    private final MNGRequestBuilder builder;
    private TaskListener listener;

    public MNGRequestAdTask(MNGRequestBuilder builder, TaskListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    /**
     * After this no result reaches the listener; the request itself runs to its end.
     */
    public synchronized void cancel() {
        listener = null;
    }

    @Override
    public void run() {
        try {
            // A parser answers only its first request, so each task makes its own.
            MNGAdResponse response = new AdResponseParser().execute(builder);
            if (response.isRawContent()) {
                MNGVastConfiguration configuration = new VastConfigFetcher().fetchConfiguration(response.getContent(), builder);
                if (configuration == null) {
                    throw new RequestException("No fill");
                }
                response.setVastConfiguration(configuration);
            }
            notifySucceed(response);
        } catch (Exception e) {
            SdkLogger.error(TAG, "ad request failed: " + e);
            notifyFailed(e);
        }
    }

    private synchronized void notifySucceed(MNGAdResponse response) {
        if (listener != null) {
            listener.onTaskSucceed(response);
        }
    }

    private synchronized void notifyFailed(Exception e) {
        if (listener != null) {
            listener.onTaskFailed(e);
        }
    }

    public interface TaskListener {
        void onTaskSucceed(MNGAdResponse response);

        void onTaskFailed(Exception e);
    }
}
