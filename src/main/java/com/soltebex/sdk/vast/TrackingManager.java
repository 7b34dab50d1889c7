/*
 * Sends VAST tracking beacons. sendTracking substitutes the standard macros in each tracker URL,
 * then fireUrls queues one HTTP request per tracker on a shared thread pool, skipping trackers
 * already fired unless they are repeatable. One instance and one executor exist per process, both
 * created on the first getInstance call.
 */
package com.soltebex.sdk.vast;

import com.soltebex.sdk.util.HttpUtils;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.vast.util.MNGTracker;
import com.soltebex.sdk.vast.util.VastErrorCode;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A singleton thread pool to send all tracking beacons
 */
public class TrackingManager {
    private static TrackingManager instance;
    private static ThreadPoolExecutor executor;

    private TrackingManager() {
        // Core and maximum pool size are both twice the processor count, and the queue is
        // unbounded, so extra beacons wait in the queue instead of adding threads.
        int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors() * 2;
        int KEEP_ALIVE_TIME = 15;
        TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, taskQueue);
    }

    public static synchronized TrackingManager getInstance() {
        if (instance == null) {
            instance = new TrackingManager();
        }
        return instance;
    }

    /**
     * Each macro is replaced only when its argument is non-null, so callers pass null to leave
     * ERRORCODE, CONTENTPLAYHEAD or ASSETURI untouched. The rewritten URL is stored back into the
     * tracker.
     */
    public void sendTracking(List<MNGTracker> trackingList, VastErrorCode errorCode, Integer contentPlayHead, String vastAdUri) {
        for (MNGTracker trackUrl : trackingList) {

            String url = trackUrl.getUrl();
            if (url != null) {
                if (errorCode != null) {
                    url = url.replace("[ERRORCODE]", errorCode.getCode());
                }
                // The play head in ms becomes HH:MM:SS:mmm. For example, 3723456 ms gives
                // 01:02:03:456: 1 h, 62-60 min, 3723-3720 s and 3723456-3723000 ms.
                if (contentPlayHead != null) {
                    url = url.replace("[CONTENTPLAYHEAD]",
                            String.format(Locale.FRANCE, "%02d:%02d:%02d:%03d",
                                    TimeUnit.MILLISECONDS.toHours((long) contentPlayHead),
                                    TimeUnit.MILLISECONDS.toMinutes((long) contentPlayHead) -
                                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) contentPlayHead)),
                                    TimeUnit.MILLISECONDS.toSeconds((long) contentPlayHead) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) contentPlayHead)),
                                    contentPlayHead - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds((long) contentPlayHead))
                            )
                    );
                }
                if (vastAdUri != null) {
                    url = url.replace("[ASSETURI]", vastAdUri);
                }
                // Eight-digit zero-padded random number. For example, 0.00042 × 100000000 = 42000
                // gives 00042000.
                String randomNum = String.format(java.util.Locale.US, "%08d", Math.round(Math.random() * 100_000_000));
                url = url.replace("[CACHEBUSTING]", randomNum);

                trackUrl.setUrl(url);
            }
        }
        SdkLogger.debug("MNGTrackingManagerTAG", "Vast tracking: " + trackingList);
        fireUrls(trackingList);
    }

    private void fireUrls(final List<MNGTracker> trackingList) {
        for (final MNGTracker mngTracker : trackingList) {
            // Marking happens on the calling thread before the request is queued, so a tracker
            // counts as fired even if its request later fails.
            if (mngTracker.isTracked() && !mngTracker.isRepeatable()) {
                SdkLogger.debug("MNGTrackingManagerTAG", "ignore tracked url : " + mngTracker.getUrl());
                continue;
            }
            mngTracker.markTracked();
            final String url = mngTracker.getUrl();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection urlConnection = null;
                    try {
                        SdkLogger.debug("MNGTrackingManagerTAG", "vast url execute " + url);
                        urlConnection = HttpUtils.openConnection(url);
                        // Opening the input stream is what sends the request. The body is not
                        // read, failures are only logged, and the connection is released in
                        // finally whenever it was opened.
                        urlConnection.getInputStream();
                    } catch (Exception exception) {
                        SdkLogger.error("MNGTrackingManagerTAG", "call Vast url failed " + exception.toString());
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                }
            });
        }
    }
}
