/*
 * Turns the player service's playback callbacks into updates on the shared Player singleton: its
 * playing flag, its buffering, start, stop and error listeners, and the ads SDK. onStreamComplete,
 * onStreamPause and onStreamStop each tell the ads SDK that playback stopped and then go through
 * onStop. onStop clears the playing flag, reports the stop, releases the player wake and Wi-Fi
 * locks when the wake lock is held, and restores the previous player state for PARTIAL and NEWS
 * items. onStreamStart sets the flag, ends buffering and records the duration of seekable items.
 */
package com.pelrivo.android.paloma.library.mediaplayer.listener.handlers;

import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.PodcastEpisodeDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.android.paloma.library.protocal.Seekable;
import com.pelrivo.media.library.service.ExoPlayerService;

/**
 * Holds no state of its own; every callback reads and writes through Player.getInstance(), so it
 * acts on whatever item the player holds when the callback arrives.
 */
public class PlayerListener implements ExoPlayerService.ExoPlayerListener {
    private static final String TAG = PlayerListener.class.getSimpleName();

    /**
     * Maps the current item's type to a display title: LIVE and NEWS give "Livestream", a podcast
     * episode gives its own title, and every other type gives an empty string, so each branch
     * overwrites the initial value.
     */
    private String getCurrentStreamTitle() {
        PlayableDataObject dataObject = Player.getInstance().dataObject();
        String title = "Livestream";
        switch (dataObject.type()) {
            case LIVE:
            case NEWS:
                title = "Livestream";
                break;

            case PODCAST:
                if (dataObject != null && dataObject instanceof PodcastEpisodeDataObject) {
                    PodcastEpisodeDataObject podcastEpisodeDataObject = (PodcastEpisodeDataObject) dataObject;
                    title = podcastEpisodeDataObject.getTitle();
                    break;
                }
                // a podcast without episode data falls through to the empty title

            default:
                title = "";
                break;
        }

        return title;
    }

    /**
     * completed is true only when called from onStreamComplete; pause, stop and error pass false,
     * which later decides whether notifyOnStop saves the full duration or the current position.
     */
    private void onStop(final boolean completed) {
        try {
            PlayableDataObject dataObject = Player.getInstance().builder().dataObject();

            // The flag is cleared before listeners are told, so a listener that queries the player
            // during onStreamStopped sees it as not playing.
            Player.getInstance().builder().setPlaying(false);

            Player.getInstance().notifyOnStop(dataObject, completed);
            // The Wi-Fi lock is released only together with the named player wake lock; if that
            // wake lock is not held, neither lock is released here.
            if (Application.getInstance().hasWakelock(Application.getInstance().getString(R.string.player_lock))) {
                Application.getInstance().releaseWakelock(Application.getInstance().getString(R.string.player_lock));
                Application.getInstance().releaseWifilock();
            }

            // Only PARTIAL and NEWS items trigger restorePreviousState after stopping; other types
            // leave the player on the item that just stopped.
            if (dataObject.type() == StreamType.PARTIAL || dataObject.type() == StreamType.NEWS) {
                Player.getInstance().restorePreviousState();
            }
        }catch (Exception e){
            Log.w(TAG, e);
        }
    }

    @Override
    public void onAudioTrackCreated(AudioTrack track) {
        Log.v(TAG, "onAudioTrackCreated");
    }

    @Override
    public void onMetaDataUpdate(String key, String value) {
        Log.v(TAG, "onMetaDataUpdate - Key: "+key+" value: "+value);
    }

    @Override
    public void onStreamBuffering() {
        // Buffering is reported as true here; onStreamStart and onStreamError later report false
        // for the same item to end it.
        PlayableDataObject dataObject = Player.getInstance().builder().dataObject();

        Player.getInstance().notifyOnBuffering(dataObject, true);
        Log.v(TAG, "onStreamBuffering");
    }

    @Override
    public void onStreamComplete() {
        Log.v(TAG, "onStreamComplete");
        // The ads SDK is told about the stop before onStop runs the shared stop handling.
        Application.getResourceHelper().getAdsSdkImpl().onPlayerStopped();
        onStop(true);
    }

    @Override
    public void onStreamError(Exception e) {
        // The player is stopped and reset before the stop is reported, so listeners see an idle
        // player. The stop is reported as not completed, then the failed item's buffering ends and
        // its error listeners get the failure.
        PlayableDataObject dataObject = Player.getInstance().builder().dataObject();
        Player.getInstance().stop();
        Player.getInstance().reset();
        onStop(false);
        Player.getInstance().notifyOnBuffering(dataObject, false);
        Player.getInstance().notifyOnError(dataObject, e.getMessage(), e);
        Log.e(TAG, "onStreamError: " + e.getMessage());
    }

    @Override
    public void onStreamPause() {
        Log.v(TAG, "onStreamPause");
        Application.getResourceHelper().getAdsSdkImpl().onPlayerStopped();

        // A no-argument Handler posts to the calling thread's Looper, so the notification restart
        // runs at least 100 ms later, after onStop below has finished.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Player.notification().restartNotificationWithoutUpdate();
            }
        }, 100);
        onStop(false);
    }

    @Override
    public void onStreamStart() {
        try {
            PlayableDataObject dataObject = Player.getInstance().builder().dataObject();
            // The URL of the current media is the id handed to the ads SDK when playback starts.
            String trackingId = Player.getInstance().getCurrentMediaInfos().getUrl();

            Application.getResourceHelper().getAdsSdkImpl().onPlayerStarted(trackingId);
            // Playing is set before buffering ends and start listeners run, so they see the player
            // as playing.
            Player.getInstance().builder().setPlaying(true);

            Player.getInstance().notifyOnBuffering(dataObject, false);
            Player.getInstance().notifyOnStart(dataObject);

            // The duration is cast to int and then divided by 1000, e.g. 185000 becomes 185, the
            // same scale notifyOnStop uses when it divides the position by 1000.
            if (dataObject instanceof Seekable) {
                ((Seekable) dataObject).saveDuration((int) Player.getInstance().getService().getDuration() / 1000);
            }

            Log.v(TAG, "onStreamStart");
        }catch (Exception e){
            Log.w(TAG, e);
        }
    }

    @Override
    public void onStreamStop() {
        Application.getResourceHelper().getAdsSdkImpl().onPlayerStopped();
        Log.v(TAG, "onStreamStop");

        // Only LIVE items have their ad-completed flag reset on stop; such items are cast to
        // StreamDataObject.
        if (Player.getInstance() != null){
            if (Player.getInstance().dataObject() != null){
                if (Player.getInstance().dataObject().type() == StreamType.LIVE){
                    ((StreamDataObject)Player.getInstance().dataObject()).setAdCompleted(false);
                }
            }
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The notification may no longer exist when the delayed task runs, so it is
                // checked first.
                if (Player.notification() != null){
                    Player.notification().restartNotificationWithoutUpdate();
                }
            }
        }, 100);
        onStop(false);
    }
}
