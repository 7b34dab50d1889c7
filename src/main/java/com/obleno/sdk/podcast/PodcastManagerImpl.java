/*
 * Tracks podcast playback so that ad-break tracking requests and ad events fire at the right media
 * positions. The player calls the start, resume, pause, position-change and stop methods. These
 * keep an anchor position plus a nanosecond timestamp, and the current position is extrapolated
 * from them using the playback speed. Starting playback launches a VastLoader thread that reads ad
 * break metadata from a cached local file or from the metadata URL that decoratePodcastURL
 * resolved earlier, so for remote podcasts that call must finish first. Until the loader finishes,
 * played position ranges are recorded into it and later replayed against the parsed breaks; after
 * that, a chain of BreakTimerTasks on a Timer fires each break's start, quartile and complete
 * steps, each task scheduling the next.
 */
package com.obleno.sdk.podcast;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoPlaybackSessionConfiguration;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.VastAdResponse;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.util.AdUrlUtils;
import com.obleno.sdk.util.PathEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Manages podcast playbacks.
 */
public final class PodcastManagerImpl implements PodcastManager {
    static final String TAG = PodcastManager.class.getSimpleName();
    /**
     * Set by decoratePodcastURL from the redirect Location and read by a remote VastLoader, so it
     * must be filled before a remote podcast starts.
     */
    String metadataUrl;
    /**
     * Media milliseconds advanced per wall-clock millisecond; used both to extrapolate the
     * position and to scale timer delays.
     */
    private float playbackSpeed = 1.0f;
    private OblenoAdEvent.AdEventListener eventListener;
    private boolean playing = false;
    private PodcastDownloader downloader;
    /**
     * Null until a loader parses breaks, and set back to null when the metadata has no ads;
     * findBreakAt and the COMPLETE step walk it in list order.
     */
    private ArrayList<AdBreak> adBreaks = null;
    /**
     * Non-null only between a start or resume and the next pause or stop; onPodcastPositionChange
     * does nothing while it is null.
     */
    private Timer timer = null;
    /**
     * Non-null while metadata is still loading; during that time position changes record played
     * ranges into it instead of scheduling tasks.
     */
    private VastLoader loader;
    /**
     * The break whose load tracking and start events have already been handled, so they are not
     * repeated for the same break.
     */
    private AdBreak currentBreak = null;
    /**
     * Anchor position in milliseconds; -1 means no anchor, which stops a range from being
     * recorded.
     */
    private long lastPosition = -1;
    /**
     * System.nanoTime() taken when lastPosition was set; the base for getCurrentPosition.
     */
    private long lastPositionNanos = -1;
    /**
     * Start of the current one-day window after which BreakTimerTask.run re-arms a break's fired
     * tracking lists.
     */
    private long lastResetMillis;
    private com.obleno.sdk.adbreak.controller.AdBreakController adBreakController;

    /**
     * Builds the local path of a podcast's cached ad metadata from the ads loader's storage path
     * plus the encoded remote path. The cast requires the SDK's ads loader to be a
     * PodcastAdLoader; any other type throws ClassCastException.
     */
    public static String getCachePath(String remotePath) {
        return ((com.obleno.sdk.csapi.request.PodcastAdLoader) OblenoSDK.getAdsLoader()).storagePath + "/" + PathEncoder.encode(remotePath);
    }

    /**
     * Creates a {@link PodcastManagerImpl} instance.
     */
    public PodcastManagerImpl(Context context, com.obleno.sdk.adbreak.controller.AdBreakController abc, OblenoAdEvent.AdEventListener ade) {
        PodcastSetup.init(context);
        downloader = new PodcastDownloader(context);
        adBreakController = abc;
        // The listener receives every ad event built in dispatchAdEvent.
        eventListener = ade;
    }

    private void cancelTimer() {
        // Copied to a local because the queued task must still cancel this Timer after the field
        // is cleared.
        final Timer t = timer;

        if (t == null) {
            return;
        }

        // The cancel is queued as a zero-delay task, so it runs on the timer's own thread once
        // that thread is free rather than on the caller's thread. The field is cleared at once, so
        // ensureTimer builds a fresh Timer and later tasks go to the new one.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
            }
        },0L);

        timer= null;
    }

    /**
     * Schedules the next pending step of the break at or after the position; nothing happens
     * before breaks are loaded or while no timer runs.
     */
    private void scheduleNextBreak(long position) {
        if(adBreaks == null) {
            return;
        }
        if(timer == null) {
            return;
        }
        BreakTimerTask task = findBreakAt(position);
        if(task == null) {
            return;
        }
        // delayMillis is in media milliseconds, so it is divided by the speed: 10000 ms of media
        // at speed 2.0 becomes a 5000 ms wall-clock delay.
        timer.schedule(task, Math.round(task.delayMillis / playbackSpeed));
    }

    private void dispatchAdEvent(OblenoAdEvent.AdEventType type, com.obleno.sdk.adbreak.AdBreakData data) {
        this.eventListener.onAdEvent(new com.obleno.sdk.core.AdEvent(type, data));
    }

    /**
     * Sends a step's URLs at most once by marking the list fired; a URL that fails to parse is
     * logged and skipped, and the list counts as fired once any URL has been queued.
     */
    private void fetchTrackingUrls(TrackingUrls urls) {

        if (urls == null || urls.fired) {
            return;
        }

        for (String url : urls) {
            try {
                URL u = new URL(url);
                UrlRequest req = new UrlRequest(u);

                downloader.enqueue(req);
                urls.fired=true;
            } catch (Exception e) {
                Logger.log(LoggingBehavior.ERRORS, TAG,e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Picks the tracking step due next for a position by walking adBreaks in list order. A break
     * that has not begun yields its START task, and a break that has already ended deactivates the
     * controller and is skipped. A break containing the position first gets its load tracking and
     * start events if it is not yet current, then yields its next quartile task. When every break
     * has ended, currentBreak is cleared and null is returned.
     */
    private BreakTimerTask findBreakAt(long position) {
        for (AdBreak b : adBreaks) {
            long start = b.startPosition;

            if (position <= start) {
                // Only a position strictly before the break clears currentBreak; at exactly the
                // start, the START task decides whether load tracking still needs sending.
                if (position < start) {
                    currentBreak = null;
                }

                return new BreakTimerTask(timer,b, TrackingStep.START);
            } else if (position > start + b.duration) {
                adBreakController.setActive(false);
                continue;
            } else if (currentBreak != b) {
                currentBreak = b;

                fetchTrackingUrls(b.trackingUrls[TrackingStep.LOAD-1]);

                adBreakController.setCurrentAd(b.ad, null);

                dispatchAdEvent(OblenoAdEvent.AdEventType.AD_BREAK_STARTED, b.ad);
                dispatchAdEvent(OblenoAdEvent.AdEventType.IMPRESSION, b.ad);
                dispatchAdEvent(OblenoAdEvent.AdEventType.STARTED, b.ad);
            }

            // The quartile index counts completed quarters, and the task returned is the next one
            // due. With a 20000 ms break the step is 5000, so a position 7000 ms in gives 1 and
            // returns MIDPOINT, while 15000 ms or more gives 3 or higher and returns COMPLETE.
            long diff = position - b.startPosition;
            long step = b.duration / 4;
            int quart = (int) (diff / step);

            switch (quart) {
                case 0:
                    return new BreakTimerTask(timer,b, TrackingStep.FIRST_QUARTILE);
                case 1:
                    return new BreakTimerTask(timer,b, TrackingStep.MIDPOINT);
                case 2:
                    return new BreakTimerTask(timer,b, TrackingStep.THIRD_QUARTILE);
                default:
                    return new BreakTimerTask(timer,b, TrackingStep.COMPLETE);
            }
        }

        currentBreak = null;

        return null;
    }

    private void ensureTimer() {
        if (timer == null) {
            timer = new Timer();
        }
    }

    /**
     * Extrapolates the position in milliseconds from the anchor: elapsed nanoseconds are scaled by
     * the speed, then divided by 1000000. With an anchor of 10000 and 2 seconds elapsed at speed
     * 1.5, this gives 10000 + 3000 = 13000.
     */
    private long getCurrentPosition() {
        return lastPosition + (long) ((System.nanoTime() - lastPositionNanos) * playbackSpeed) / 1000000L;
    }

    /**
     * Decorates a podcast URL and resolves the redirected metadata URL.
     *
     * @param url      Url the decorate.
     * @param listener PodcastUrlListener for onError or onResult of decoration.
     */
    @Override
    public final void decoratePodcastURL(final String url, final PodcastUrlListener listener) {
        // Runs on the SDK's executor because it does blocking network I/O; both listener callbacks
        // are posted to the main looper.
        OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                HttpURLConnection con = null;

                try {
                    AdUrlUtils.checkUrl(url);
                    OblenoPlaybackSessionConfiguration config = new OblenoPlaybackSessionConfiguration();
                    config.enableLiveReporting = true;

                    String decoURl = OblenoSDK.decorateURL(url, config);
                    URL decoded = new URL(decoURl);
                    con = ((HttpURLConnection) (decoded.openConnection()));
                    con.setReadTimeout(10000);
                    // Redirects are not followed, so the Location header, which carries the
                    // listening session, can be read directly.
                    con.setInstanceFollowRedirects(false); //Do not redirect
                    int responseCode = con.getResponseCode();
                    final String location = con.getHeaderField("Location");
                    if(location != null && !location.isEmpty()) {
                        Uri uri = Uri.parse(location);
                        // The metadata URL keeps only the scheme and authority of the redirect
                        // target, with path /metadata, reporting enabled and the same
                        // listeningSessionID query value.
                        metadataUrl = uri.getScheme() + "://" + uri.getAuthority() + "/metadata?"
                                    + "reporting=true&"
                                    + "listeningSessionID=" + uri.getQueryParameter("listeningSessionID");
                    } else {
                        error = "Invalid or null location";
                    }
                    // A status other than 302 is an error even when a Location was returned.
                    if (responseCode != 302) {
                        error = "ResponseCode: " + responseCode;
                    }

                    if (error == null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(location);
                            }
                        });
                    }
                } catch (Exception e) {
                     // The exception's message becomes the error; the check below posts onError
                     // only when that message is non-null.
                     error = e.getMessage();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }

                if (error != null) {
                    // Copied to a final local so the posted Runnable can capture it.
                    final String messageCopy = error;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(messageCopy);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called when podcast paused playing.
     *
     * @param position Position where podcast paused.
     */
    @Override
    public final synchronized void onPausePlayingPodcast(final long position) {
        // A second pause without a resume is a no-op.
        if (!playing) {
            return;
        }

        playing = false;

        if (timer != null) {
            cancelTimer();

            // While metadata is still loading, the span played since the last anchor is kept so
            // its tracking can be sent once breaks are known. The anchor is then cleared so no
            // later range starts from an old position.
            if (loader != null && lastPosition != -1) {
                loader.addRange(new PositionRange(lastPosition, position));
                lastPosition = -1;
            }
        }

        Logger.log(LoggingBehavior.INFORMATIONAL,"OblenoSDK", "onPausePlayingPodcast", Logger.Category.AUDIO_STREAM_ACCESS,
                new HashMap<String, Object>() {{ put("position", position); }});
    }

    /**
     * Called when the podcast playback position changes.
     *
     * @param position Position where podcast changed to or resumed play.
     */
    @Override
    public final synchronized void onPodcastPositionChange(final long position) {
        // Position changes are ignored while no timer exists, which is the case after a pause or
        // stop; resume and start create the timer before calling here.
        if(timer == null) {
            return;
        }

        // Replacing the timer drops every task scheduled for the old position.
        cancelTimer();

        ensureTimer();

        // Both values are taken before the anchor moves: prevPos is the old anchor and newPos is
        // the extrapolated point playback had reached, which together bound the range just played.
        long prevPos = lastPosition;
        long newPos = getCurrentPosition();

        lastPosition = position;
        lastPositionNanos = System.nanoTime();

        if(playing) {
            // While the loader is still running, the played range is recorded and nothing is
            // scheduled; the loader schedules the next break itself when it finishes.
            if (loader != null) {
                if (prevPos != -1) {
                    loader.addRange(new PositionRange(prevPos, newPos));
                }
                return;
            } else {
                scheduleNextBreak(position);
            }
        }

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onPodcastPositionChange", Logger.Category.AUDIO_STREAM_ACCESS,
                new HashMap<String, Object>() {{ put("position", position); }});
    }

    /**
     * Called when podcast resumed playing.
     *
     * @param position Position from where podcast resumed playing.
     */
    @Override
    public final synchronized void onResumePlayingPodcast(final long position) {
        if (playing) {
            return;
        }

        playing = true;

        // The timer must exist before the call below, which otherwise returns without anchoring
        // the position.
        ensureTimer();

        onPodcastPositionChange(position);

        Logger.log(LoggingBehavior.INFORMATIONAL,"OblenoSDK","onResumePlayingPodcast", Logger.Category.AUDIO_STREAM_ACCESS,
                new HashMap<String, Object>() {{ put("position", position); }});
    }

    /**
     * Called when a podcast starts playing.
     *
     * @param filePath Local path or URL of the podcast.
     */
    @Override
    public final synchronized void onStartPlayingPodcast(String filePath) {
        // lastResetMillis starts a new window for the daily reset of fired tracking flags.
        playing = true;
        lastResetMillis = System.currentTimeMillis();

        // An earlier loader that is still running is flagged, so its results no longer replace
        // adBreaks or schedule the next break.
        if (loader != null) {
            loader.cancelled = true;
        }

        if (filePath.contains("file://")) { //check if it's local file
            filePath = filePath.substring("file://".length()); //remove "file://"
            loader = new VastLoader(filePath);
        } else {
            loader = new VastLoader(filePath, true);
        }

        new Thread(loader).start();

        cancelTimer();
        ensureTimer();

        // Clearing the anchor means the position change below records no range; it anchors
        // playback at 0 while the new loader is pending.
        currentBreak = null;
        lastPosition = -1;

        onPodcastPositionChange(0L);

        final String loggedPath = filePath;
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onStartPlayingPodcast", Logger.Category.AUDIO_STREAM_ACCESS,
                new HashMap<String, Object>() {{ put("filePath", loggedPath); }});
    }

    /**
     * Called when podcast stopped playing.
     */
    @Override
    public final synchronized void onStopPlayingPodcast() {
        playing = false;

        // The timer is cancelled and cleared, so position changes are ignored until playback
        // starts or resumes again.
        if (timer != null) {
            cancelTimer();

            if (loader != null && lastPosition != -1) {
                loader = null;
            }
        }

        AdUrlUtils.checkUrl(metadataUrl);

        Logger.log(LoggingBehavior.INFORMATIONAL,"OblenoSDK","onStopPlayingPodcast", Logger.Category.AUDIO_STREAM_ACCESS);
    }

    /**
     * Removes a podcast file and its cached ad data.
     *
     * @param filePath Path to podcast file.
     */
    @Override
    public final void removePodcast(final String filePath) {
        // Both deletions ignore the boolean result, so a missing podcast file or missing cached
        // metadata goes unreported.
        new File(filePath).delete();
        new File(getCachePath(filePath)).delete();

        Logger.log(LoggingBehavior.INFORMATIONAL,"OblenoSDK","onRemovePodcast", Logger.Category.AUDIO_STREAM_ACCESS,
                new HashMap<String, Object>() { { put("filePath", filePath); }});
    }

    /**
     * Set playback speed.
     *
     * @param speed 1.0 is normal speed. .5 half and 2.0 double the normal speed.
     */
    @Override
    public final void setPlaybackSpeed(float speed) {
        // While playing, the position is re-anchored around the change: pausing at the
        // extrapolated position and resuming there makes the new speed apply only from now on.
        // Without this, time already elapsed would be scaled by the new speed, so 4 seconds at 1.0
        // followed by a switch to 2.0 would read 8000 instead of 4000. The resume also reschedules
        // the next task with a delay based on the new speed.
        if (playing) {
            long pos = getCurrentPosition();
            onPausePlayingPodcast(pos);
            playbackSpeed = speed;
            onResumePlayingPodcast(pos);
        } else {
            playbackSpeed = speed;
        }
    }

    /**
     * Tracking step constants. Arrays of tracking URLs are indexed by step minus one, so LOAD is
     * slot 0, COMPLETE is slot 5, and COUNT - 1 is the array length.
     */
    final static class TrackingStep {
        public static final int LOAD = 1;
        public static final int START = 2;
        public static final int FIRST_QUARTILE = 3;
        public static final int MIDPOINT = 4;
        public static final int THIRD_QUARTILE = 5;
        public static final int COMPLETE = 6;
        public static final int COUNT = 7;

        private static final int[] VALUES = {LOAD, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, COUNT};

        /**
         * Returns a copy so callers cannot alter the shared array.
         */
        public static int[] copyValues() {
            return VALUES.clone();
        }

        protected TrackingStep() {

        }

    }

    /**
     * A step's tracking URLs plus a flag that stops them being sent twice; BreakTimerTask.run
     * clears the flag after a day.
     */
    static final class TrackingUrls extends ArrayList<String> {
        private boolean fired = false;
    }

    /**
     * One ad break with a start and duration in media milliseconds, its ad data, and tracking URLs
     * per step; slots for steps absent from the metadata stay null, which fetchTrackingUrls
     * ignores.
     */
    final class AdBreak {
        long startPosition;
        long duration;
        com.obleno.sdk.adbreak.AdBreakData ad;

        TrackingUrls[] trackingUrls = new TrackingUrls[TrackingStep.COUNT - 1];
    }

    /**
     * Fires one tracking step of one break and then schedules the following step, so each break
     * runs as a chain of tasks on the timer it was created for.
     */
    final class BreakTimerTask extends java.util.TimerTask {
        public final long delayMillis;
        private final AdBreak adBreak;
        private final int step;
        private Timer timer;


        public BreakTimerTask(Timer timer, AdBreak adBreak, int step) {
            this.timer = timer;
            this.adBreak = adBreak;
            this.step = step;

            // The delay runs from the extrapolated position to the step's media position and is
            // floored at 0 for steps already due. With start 60000 and duration 30000, MIDPOINT
            // targets 60000 + 2 * 7500 = 75000, so at position 70000 the delay is 5000. Quarter
            // offsets use integer division, while COMPLETE uses the exact duration.
            long start = adBreak.startPosition;
            long duration = adBreak.duration;
            long dur = duration / 4;
            long delay;

            switch (step) {
                case TrackingStep.FIRST_QUARTILE:
                    delay = start + dur;
                    break;
                case TrackingStep.MIDPOINT:
                    delay = start + 2 * dur;
                    break;
                case TrackingStep.THIRD_QUARTILE:
                    delay = start + 3 * dur;
                    break;
                case TrackingStep.COMPLETE:
                    delay = start + duration;
                    break;
                default:
                    delay = start;
            }

            long currentPosition = getCurrentPosition();

            if (currentPosition < delay) {
                delayMillis = delay - currentPosition;
            } else {
                delayMillis = 0L;
            }
        }

        @Override
        public void run() {
            long now = System.currentTimeMillis();

            // Once a day has passed since lastResetMillis, this break's fired flags are cleared so
            // that replaying it sends its tracking again; the window then restarts.
            if (now - lastResetMillis > TimeUnit.DAYS.toMillis(1)) {
                for (TrackingUrls u : this.adBreak.trackingUrls) {
                    if (u != null) {
                        u.fired = false;
                    }
                }

                lastResetMillis = now;
            }

            BreakTimerTask task = null;

            switch (this.step) {
                case TrackingStep.START:
                    // Start events are dispatched on every START run, while load tracking is sent
                    // only if this break was not already current.
                    adBreakController.setCurrentAd(this.adBreak.ad, null);

                    dispatchAdEvent(OblenoAdEvent.AdEventType.AD_BREAK_STARTED, this.adBreak.ad);
                    dispatchAdEvent(OblenoAdEvent.AdEventType.IMPRESSION, this.adBreak.ad);
                    dispatchAdEvent(OblenoAdEvent.AdEventType.STARTED, this.adBreak.ad);

                    if (currentBreak != this.adBreak) {
                        fetchTrackingUrls(this.adBreak.trackingUrls[TrackingStep.LOAD - 1]);
                        currentBreak = adBreak;
                    }

                    fetchTrackingUrls(this.adBreak.trackingUrls[TrackingStep.START - 1]);

                    // Each step chains the next one, so a single scheduled START task drives the
                    // whole break.
                    task = new BreakTimerTask(this.timer, this.adBreak, TrackingStep.FIRST_QUARTILE);
                    break;
                case TrackingStep.FIRST_QUARTILE:
                    dispatchAdEvent(OblenoAdEvent.AdEventType.FIRST_QUARTILE, this.adBreak.ad);

                    fetchTrackingUrls(this.adBreak.trackingUrls[TrackingStep.FIRST_QUARTILE-1]);

                    task = new BreakTimerTask(this.timer, this.adBreak, TrackingStep.MIDPOINT);
                    break;
                case TrackingStep.MIDPOINT:
                    dispatchAdEvent(OblenoAdEvent.AdEventType.MIDPOINT, this.adBreak.ad);

                    fetchTrackingUrls(this.adBreak.trackingUrls[TrackingStep.MIDPOINT-1]);

                    task = new BreakTimerTask(this.timer, this.adBreak, TrackingStep.THIRD_QUARTILE);
                    break;
                case TrackingStep.THIRD_QUARTILE:
                    dispatchAdEvent(OblenoAdEvent.AdEventType.THIRD_QUARTILE, this.adBreak.ad);

                    fetchTrackingUrls(this.adBreak.trackingUrls[TrackingStep.THIRD_QUARTILE - 1]);

                    task = new BreakTimerTask(this.timer, this.adBreak, TrackingStep.COMPLETE);
                    break;
                case TrackingStep.COMPLETE:
                    // Completion deactivates the controller, then looks for the break after this
                    // one in list order and starts its chain; after the last break no task
                    // follows.
                    adBreakController.setActive(false);

                    dispatchAdEvent(OblenoAdEvent.AdEventType.COMPLETED, this.adBreak.ad);
                    dispatchAdEvent(OblenoAdEvent.AdEventType.AD_BREAK_ENDED, this.adBreak.ad);

                    fetchTrackingUrls(this.adBreak.trackingUrls[TrackingStep.COMPLETE-1]);

                    {
                        boolean next = false;

                        for (AdBreak b : adBreaks) {
                            if (next) {
                                task = new BreakTimerTask(PodcastManagerImpl.this.timer, b, TrackingStep.START);
                                break;
                            }

                            if (this.adBreak == b) {
                                next = true;
                            }
                        }

                    }

                    // Cleared so that the next break is treated as new.
                    currentBreak = null;

                    break;
            }

            if (task != null) {
                // The delay is scaled by playback speed, as in scheduleNextBreak.
                timer.schedule(task, Math.round(task.delayMillis / playbackSpeed));
            }
        }
    }

    /**
     * Loads and parses a podcast's ad metadata on its own thread, then publishes the breaks,
     * schedules the next one and replays tracking for ranges played while loading. cancelled is
     * set when a newer podcast starts, and pendingRanges is filled through addRange while the
     * manager's lock is held.
     */
    final class VastLoader implements Runnable {
        final String filePath;
        ArrayList<PositionRange> pendingRanges = new ArrayList<>();
        boolean cancelled = false;
        boolean remote = false;

        VastLoader(String file) {
            this.filePath = file;
        }

        VastLoader(String file, boolean isRemote) {
            this.filePath = file;
            this.remote = isRemote;
        }

        final void addRange(PositionRange range) {
            pendingRanges.add(range);
        }

        @Override
        public void run() {
            InputStream is;
            HttpURLConnection connection = null;
            // Local podcasts read the cached metadata file at getCachePath; when it is absent, the
            // loader logs and stops without touching adBreaks.
            if (!remote) {
                try {
                    is = new FileInputStream(getCachePath(filePath));
                } catch (FileNotFoundException ex) {
                    Logger.log(LoggingBehavior.ERRORS, TAG,"Could not find VAST file " +
                            "(" + getCachePath(filePath) + ") for podcast " + filePath);
                    return;
                }
            } else {
                try {
                    // Remote podcasts fetch metadataUrl directly, without following redirects and
                    // with a 10 second read timeout.
                    URL url = new URL(metadataUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(10000);
                    connection.setInstanceFollowRedirects(false); //Do not redirect

                    is = connection.getInputStream();
                } catch (Exception ex) {
                    Logger.log(LoggingBehavior.ERRORS, TAG, "Could not get VAST file " + metadataUrl);
                    if (connection != null) {
                        connection.disconnect();
                    }

                    return;
                }
            }

            // Parsing uses the PodcastAdLoader with client-side data; the stream and connection
            // are closed afterwards and close errors are ignored.
            ArrayList<AdResponse> responses = ((com.obleno.sdk.csapi.request.PodcastAdLoader) OblenoSDK.getAdsLoader())
                    .parseStream(is, AdData.DataType.CLIENT_SIDE);
            try {
                is.close();
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception ignored) {
            }

            if (responses == null || responses.isEmpty()) {
                Logger.log(LoggingBehavior.ERRORS, TAG, "no ads found");

                // A cancelled loader leaves adBreaks alone, because they belong to a newer
                // podcast.
                if (!cancelled) {
                    adBreaks = null;
                }
                return;
            }

            PodcastManagerImpl pm = PodcastManagerImpl.this;

            synchronized (pm) {
                // Re-anchors the position while this loader is still set, so the range played up
                // to now is recorded before the breaks are built.
                pm.onPodcastPositionChange(pm.getCurrentPosition());
            }

            ArrayList<AdBreak> breaks = new ArrayList<>();
            // A cancelled loader builds its breaks but never publishes them.
            if (!cancelled) {
                adBreaks = breaks;
            }

            for (AdResponse r : responses) {
                AdBreak ab = new AdBreak();

                // Response position and duration are multiplied by 1000 to match the millisecond
                // positions used by the manager.
                ab.startPosition = r.position * 1000;
                ab.duration = r.duration * 1000;
                ab.ad = com.obleno.sdk.adbreak.AdBreakData.fromResponse(r);

                TrackingUrls loadUrls = new TrackingUrls();
                VastAdResponse vr = (VastAdResponse) r;

                // Impression trackers become the LOAD step's URLs, skipping null URLs.
                for (com.obleno.sdk.csapi.tracking.AdTracker t : vr.ad.trackingInfo.impressionTrackers) {
                    String url = t.getUrl();

                    if (url != null) {
                        loadUrls.add(url);
                    }
                }

                ab.trackingUrls[TrackingStep.LOAD - 1] = loadUrls;

                // Tracking event keys are matched by name to steps, and any other key is skipped;
                // each value is cast to a list of trackers.
                for (Map.Entry<String, Object> entry : vr.ad.trackingInfo.trackingEvents.entrySet()) {
                    int trackingStep = TrackingStep.START;
                    String stepStr = entry.getKey();

                    switch (stepStr) {
                        case "firstquartile":
                            trackingStep = TrackingStep.FIRST_QUARTILE;
                            break;
                        case "midpoint":
                            trackingStep = TrackingStep.MIDPOINT;
                            break;
                        case "thirdquartile":
                            trackingStep = TrackingStep.THIRD_QUARTILE;
                            break;
                        case "complete":
                            trackingStep = TrackingStep.COMPLETE;
                            break;
                        case "start":
                            trackingStep = TrackingStep.START;
                            break;
                        default:
                            continue;

                    }

                    ArrayList<com.obleno.sdk.csapi.tracking.AdTracker> urls = ((ArrayList<com.obleno.sdk.csapi.tracking.AdTracker>) entry.getValue());

                    TrackingUrls stepUrls = new TrackingUrls();

                    for (com.obleno.sdk.csapi.tracking.AdTracker url : urls) {
                        stepUrls.add(url.getUrl());
                    }

                    // A later entry for the same step replaces the earlier list.
                    ab.trackingUrls[trackingStep - 1] = stepUrls;
                }

                breaks.add(ab);
            }

            if (!cancelled) {
                // Clearing pm.loader ends range recording, so from here on position changes
                // schedule breaks directly. The last range up to now is added before the next
                // break is scheduled from the current position.
                synchronized (PodcastManagerImpl.this) {
                    pm.loader = null;

                    long newPos = pm.getCurrentPosition();

                    if (pm.lastPosition != -1) {
                        addRange(new PositionRange(pm.lastPosition, newPos));
                    }

                    pm.scheduleNextBreak(newPos);
                }
            }

            // Sends the tracking steps whose positions fell inside ranges played while loading.
            fireDueTracking(breaks);
        }

        /**
         * For each recorded range, sends LOAD tracking for any break the range touches and every
         * milestone point lying inside the range, without dispatching ad events. The inner loop
         * stops at the first break that starts after the range, so breaks are expected in
         * ascending start order.
         */
        private void fireDueTracking(ArrayList<AdBreak> breaks) {
            ArrayList<PositionRange> ranges = pendingRanges;
            PodcastManagerImpl pm = PodcastManagerImpl.this;

            for (PositionRange range : ranges) {
                for (AdBreak ab : breaks) {
                    long start = ab.startPosition;

                    if (start + ab.duration < range.start) {
                        continue;
                    }

                    if (range.end < start) {
                        break;
                    }

                    if (ab != pm.currentBreak) {
                        pm.fetchTrackingUrls(ab.trackingUrls[TrackingStep.LOAD - 1]);

                        pm.currentBreak = ab;
                    }

                    long dur = ab.duration / 4;

                    // Points 0-3 are quarter offsets, point 4 is the end of the break
                    for (int i = 0; i < 5; ++i) {
                        // A break at 10000 with duration 20000 has points 10000, 15000, 20000,
                        // 25000 and 30000; a range from 12000 to 26000 sends the first quartile,
                        // midpoint and third quartile lists, but not start or complete.
                        long pos = ab.startPosition + ((i < 4) ? i * dur : ab.duration);

                        if (pos < range.start || range.end < pos) {
                            continue;
                        }

                        switch (i) {
                            case 0:
                                pm.fetchTrackingUrls(ab.trackingUrls[TrackingStep.START - 1]);
                                break;
                            case 1:
                                pm.fetchTrackingUrls(ab.trackingUrls[TrackingStep.FIRST_QUARTILE - 1]);
                                break;
                            case 2:
                                pm.fetchTrackingUrls(ab.trackingUrls[TrackingStep.MIDPOINT - 1]);
                                break;
                            case 3:
                                pm.fetchTrackingUrls(ab.trackingUrls[TrackingStep.THIRD_QUARTILE - 1]);
                                break;
                            case 4:
                                pm.fetchTrackingUrls(ab.trackingUrls[TrackingStep.COMPLETE - 1]);
                                break;
                        }
                    }

                    // A break that ended inside the range is no longer current, so the next break
                    // counts as new.
                    if (ab.startPosition + ab.duration <= range.end) {
                        pm.currentBreak = null;
                    }
                }
            }
        }
    }

    /**
     * A span of played media in milliseconds; fireDueTracking treats both ends as inclusive.
     */
    final static class PositionRange {
        final long start;
        final long end;

        PositionRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
