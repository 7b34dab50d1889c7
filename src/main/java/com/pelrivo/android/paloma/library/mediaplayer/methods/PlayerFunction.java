/*
 * Drives playback of one playable data object through an ExoPlayerService, and runs a
 * client-inserted ad first when the object's key calls for one. Callers set a data object, which
 * rebuilds the PlayerBuilder and the shared MediaNotification, and then call play. If no service
 * is attached yet, play parks the request in pendingPlay, and service(Service) replays it once a
 * service is handed in. For keys with an ad zone, play requests an ad, and the listener's ad-end,
 * player-error and response-error callbacks start the stream through
 * startPlayAfterAdCompletedOrFailed. previousState keeps a builder snapshot for
 * restorePreviousState, and pause and stop release the wake and Wi-Fi locks that play acquires.
 */
package com.pelrivo.android.paloma.library.mediaplayer.methods;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.interfaces.advertising.KonsoleAdRequestListener;
import com.pelrivo.android.paloma.library.interfaces.advertising.KonsoleAdsInterface;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.builder.PlayerBuilder;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.listener.handlers.StreamStateListener;
import com.pelrivo.android.paloma.library.mediaplayer.log.PlayerLogger;
import com.pelrivo.android.paloma.library.mediaplayer.notification.MediaNotification;
import com.pelrivo.android.paloma.library.mediaplayer.position.PlayerPosition;
import com.pelrivo.android.paloma.library.mediaplayer.state.PlayerState;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.media.library.service.ExoPlayerService;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class PlayerFunction extends StreamStateListener {

    private static final String TAG = PlayerFunction.class.getSimpleName();
    /**
     * Set by setDataObject and the private updateDataObject. play, pause, seekFromHere and
     * restorePreviousState use it, so a data object must be set before those run.
     */
    private Context context;
    /**
     * Assigned only through service(Service), so it is null until a service is attached and null
     * again after detaching; that is why most methods check it first.
     */
    private ExoPlayerService exoPlayerService;
    /**
     * The snapshot restorePreviousState returns to. The first non-null data object seeds it, and
     * setup(PlayerBuilder) moves it afterwards but skips PARTIAL and NEWS builders.
     */
    private PlayerBuilder previousState;
    /**
     * The current builder; setup(PlayerBuilder) replaces it, so a reference obtained from
     * builder() goes stale after the next play or setDataObject.
     */
    private PlayerBuilder playerBuilder = new PlayerBuilder();
    private boolean isPlayingAll;
    /**
     * True while a play request waits for a service; service(Service) calls play again when this
     * is set and a service arrives.
     */
    private boolean pendingPlay;
    private ExoPlayerService.IcyMetaDataListener icyMetaDataListener;
    /**
     * Created on the first add, so getVideoAdPlayerCallbacks returns null until a callback has
     * been added.
     */
    private ArrayList<VideoAdPlayer.VideoAdPlayerCallback> videoAdPlayerCallbacks;
    private ViewGroup companionAdViewGroup;

    /**
     * Logged at INFO, so PlayerLogger drops it at ERRORS_ONLY; it dereferences the builder's data
     * object, so that object must be non-null here.
     */
    private void logPlayMessage() {
        String message = "the player will play with these values:\n" +
                "type: \t\t\t" + playerBuilder.dataObject().type() + "\n" +
                "url:  \t\t\t" + playerBuilder.dataObject().getLink() + "\n" +
                "startPosition:\t" + playerBuilder.getLastPosition() + "\n" +
                "state:\t\t\t" + playerBuilder.state() + "\n" +
                "dataObject:  \t" + playerBuilder.dataObject();
        PlayerLogger.log(Log.INFO, TAG, message, null);
    }

    /**
     * Builds a fresh PlayerBuilder and configures the shared MediaNotification singleton for it.
     * The result takes effect only when passed to setup(PlayerBuilder), which is why callers nest
     * the two calls.
     */
    private PlayerBuilder setup(Context context, PlayableDataObject dataObject) {
        PlayerBuilder playerBuilder = new PlayerBuilder();
        playerBuilder.dataObject(dataObject);

        MediaNotification notification = MediaNotification.getInstance();
        notification.with(context);

        if (dataObject != null) {
            notification.setContentTitle(dataObject.getTitle());
            notification.setContentText(dataObject.getSubTitle());
            // The large icon is set only on Lollipop (API 21) and later. A null or empty cover
            // falls back to the object's stream icon resource; otherwise the cover URL is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (StringUtils.isEmpty(dataObject.getCover())) {
                    notification.setLargeIconID(dataObject.getPlayerStreamIcon());
                } else {
                    notification.setLargeIconURL(dataObject.getCover());
                }
            }
        } else {
            // Without a data object, the title and text are blanked and the icon URL is cleared,
            // replacing whatever the previous object had set.
            notification.setContentTitle("");
            notification.setContentText("");
            notification.setLargeIconURL(null);
        }
        return playerBuilder.notification(notification);
    }

    /**
     * Swaps in a builder for a new object without losing playback status. The playing and
     * ad-playing flags are read before setup replaces the builder and written back afterwards;
     * otherwise the fresh builder's own values would replace them. The object is then handed to
     * the inherited updateDataObject.
     */
    private PlayerFunction updateDataObject(Context context, PlayableDataObject dataObject) {
        this.context = context;

        boolean isPlaying = this.isPlaying();
        boolean isAdPlaying = this.playerBuilder.isAdPlaying();
        setup(setup(context, dataObject));
        playerBuilder.setPlaying(isPlaying);
        playerBuilder.setAdPlaying(isAdPlaying);
        updateDataObject(dataObject);
        return this;
    }


    /**
     * Holds a single listener; a second call replaces the first instead of adding to it.
     */
    public void addIcyMetaDataCallback(ExoPlayerService.IcyMetaDataListener icyMetaDataListener) {
        this.icyMetaDataListener = icyMetaDataListener;
    }

    /**
     * Keeps each callback at most once; contains compares with equals, so adding an equal callback
     * again is ignored.
     */
    public void addVideoAdCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        if (videoAdPlayerCallbacks == null) {
            videoAdPlayerCallbacks = new ArrayList<>();
        }
        if (!videoAdPlayerCallbacks.contains(callback)) {
            videoAdPlayerCallbacks.add(callback);
        }
    }

    public PlayerBuilder builder() {
        return playerBuilder;
    }

    public ViewGroup getCompanionAdViewGroup() {
        return companionAdViewGroup;
    }

    @Nullable
    public ExoPlayerService.MediaInfos getCurrentMediaInfos() {
        if (exoPlayerService != null) {
            return exoPlayerService.getCurrentMediaInfos();
        }
        return null;
    }

    /**
     * Returns 0 without a service instead of querying it; getPosition behaves the same way.
     */
    public long getDuration() {
        if (exoPlayerService != null) {
            return exoPlayerService.getDuration();
        }
        return 0;
    }

    public ExoPlayerService.IcyMetaDataListener getIcyMetaDataCallback() {
        return icyMetaDataListener;
    }

    public long getPosition() {
        if (exoPlayerService != null) {
            return exoPlayerService.getCurrentPosition();
        }
        return 0;
    }

    public ExoPlayerService getService() {
        return exoPlayerService;
    }

    public ArrayList<VideoAdPlayer.VideoAdPlayerCallback> getVideoAdPlayerCallbacks() {
        return videoAdPlayerCallbacks;
    }

    /**
     * Reads the flag kept on the current builder rather than asking the service; isServicePlaying
     * is the method that asks the service.
     */
    public boolean isPlaying() {
        if (playerBuilder != null) {
            return playerBuilder.isPlaying();
        }
        return false;
    }

    public boolean isPlayingAll() {
        return isPlayingAll;
    }

    /**
     * Reports the service's buffering state, and false whenever no service is attached.
     */
    public boolean isPreparing() {
        if (playerBuilder != null && getService() != null) {
            return getService().isBuffering();
        }
        return false;
    }

    public boolean isServicePlaying() {
        if (getService() != null) {
            return getService().isPlaying();
        }
        return false;
    }

    public MediaNotification notification() {
        return playerBuilder.notification();
    }

    /**
     * Stops any running ad and pauses the service. It releases the wake and Wi-Fi locks only while
     * the player wake lock is held, so a repeated pause releases nothing twice. The state ends as
     * STREAM_IDEAL.
     */
    public void pause() {
        Application.getResourceHelper().getAdsSdkImpl().stopAdPlay();
        if (getService() != null) {
            // Pausing keeps the player's position, which the stop listeners save for resuming.
            getService().pause(true, false);
        }

        if (Application.getInstance().hasWakelock(context.getString(R.string.player_lock))) {
            Application.getInstance().releaseWakelock(context.getString(R.string.player_lock));
            Application.getInstance().releaseWifilock();
        }

        playerBuilder.setState(PlayerState.STREAM_IDEAL);
    }

    /**
     * Each call rebuilds the builder and media infos from the current data object, so an object
     * set through setDataObject takes effect here.
     */
    public void play() {
        try {
            Intent intent = new Intent(context, ExoPlayerService.class);
            // This only requests binding; the service reference arrives later through
            // service(Service).
            if (!Player.isServiceConnected) {
                Player.bind(context.getApplicationContext());
            }

            PlayableDataObject dataObject = dataObject();
            setup(setup(context, dataObject));

            ExoPlayerService.MediaInfos mediaInfos = playerBuilder.getMediaInfo(context);

            // With no service yet, the service is started in the foreground. The check below still
            // sees null unless service(Service) has already run.
            if (getService() == null) {
                ContextCompat.startForegroundService(context, intent);
            }

            // Without a service, the request is parked in pendingPlay and listeners get a
            // start-failed notice; service(Service) replays play once a service is handed in.
            if (getService() == null) {
                pendingPlay = true;
                notifyOnStartFailed(playerBuilder.dataObject());
            } else {
                // A foreground start is used only when the media infos carry a custom
                // notification; otherwise the service is started normally.
                if (mediaInfos.getCustomNotification() != null) {
                    ContextCompat.startForegroundService(context, new Intent(context, ExoPlayerService.class));
                } else {
                    context.startService(new Intent(context, ExoPlayerService.class));
                }

                // If something is already playing, stop listeners are told first, with cleanedUp
                // false, before the new media infos replace it.
                if (isPlaying()) {
                    notifyOnStop(playerBuilder.dataObject(), false);
                }
                getService().setVolume(1.0f);
                getService().setCurrentMediaInfos(mediaInfos);

                // Locks are acquired only when the player wake lock is not already active; pause
                // and stop release them.
                if (!Application.getInstance().wakelockActive(context.getString(R.string.player_lock))) {
                    Application.getInstance().acquireWakelock(context.getString(R.string.player_lock));
                    Application.getInstance().acquireWifilock(context.getString(R.string.player_lock));
                }

                // Any running ad is stopped before deciding whether this start needs a new one.
                final KonsoleAdsInterface adsInterface = Application.getResourceHelper().getAdsSdkImpl();
                adsInterface.stopAdPlay();

                // For keys with a client insert zone, an ad runs first: a playing service is
                // stopped, and adRequestListener starts the stream when the ad ends or fails. A
                // null data object throws here and ends in the catch below.
                if (adsInterface.hasClientInsertZoneId(dataObject.getKey())) {
                    if (isServicePlaying() && getService() != null) {
                        getService().stop(false);
                    }
                    pendingPlay = false;
                    adsInterface.makeAdRequest(context.getApplicationContext(), dataObject.getKey(), adRequestListener);
                } else {
                    // Without an ad, listeners hear that buffering has started, and then the
                    // service plays.
                    logPlayMessage();
                    notifyOnBuffering(playerBuilder.dataObject(), true);
                    pendingPlay = false;
                    getService().play();
                }
            }
        } catch (Exception ex) {
            // Any failure, including a missing service or data object, is reported as a start
            // failure and logged as a warning.
            notifyOnStartFailed(playerBuilder.dataObject());
            Log.w(TAG, ex);
        }
    }

    /**
     * Reacts to the ad SDK through Player.getInstance() rather than this object, so it acts on
     * whatever instance Player returns. Ad end, player error and response error all lead to
     * startPlayAfterAdCompletedOrFailed and differ only in the adCompleted flag they record.
     */
    private final KonsoleAdRequestListener adRequestListener = new KonsoleAdRequestListener() {
        @Override
        public void onAdBuffering() {
            Player.getInstance().builder().setAdPlaying(true);
            notifyOnBuffering(Player.getInstance().dataObject(), true);
        }

        @Override
        public void onAdPlayEnded() {
            Player.getInstance().builder().setAdPlaying(false);
            Player.getInstance().dataObject().setAdCompleted(true);
            startPlayAfterAdCompletedOrFailed();
        }

        @Override
        public void onAdPlayerError() {
            Player.getInstance().builder().setAdPlaying(false);
            Player.getInstance().dataObject().setAdCompleted(false);
            startPlayAfterAdCompletedOrFailed();
        }

        @Override
        public void onAdPlayStarted() {
            // For listeners, the ad counts as the stream start: buffering ends and a start is
            // announced.
            Player.getInstance().builder().setAdPlaying(true);
            notifyOnBuffering(Player.getInstance().dataObject(), false);
            notifyOnStart(Player.getInstance().dataObject());

            // Restarts the notification 10 ms later on a Handler bound to the calling thread, so
            // that thread must have a Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Player.notification().restartNotificationWithoutUpdate();
                }
            }, 10);
        }

        @Override
        public void onAdPlayStopped() {
            // Clears the ad flag and reports a stop without cleanup; no content stream is started
            // afterwards.
            Player.getInstance().builder().setAdPlaying(false);
            notifyOnStop(Player.getInstance().dataObject(), false);
        }

        @Override
        public void onAdResponseError() {
            Player.getInstance().dataObject().setAdCompleted(false);
            startPlayAfterAdCompletedOrFailed();
        }

        // A successful response does nothing here; playback waits for the ad's start, end or error
        // callbacks.
        @Override
        public void onAdResponseSuccess() {

        }
    };

    public void removeAllVideoAdCallbacks() {
        if (videoAdPlayerCallbacks != null) {
            videoAdPlayerCallbacks.clear();
        }

    }

    public void removeIcyMetaDataCallback() {
        icyMetaDataListener = null;
    }

    /**
     * Removes one equal entry; addVideoAdCallback keeps entries unique, so that is the only one.
     */
    public void removeVideoAdCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        if (videoAdPlayerCallbacks != null && videoAdPlayerCallbacks.contains(callback)) {
            videoAdPlayerCallbacks.remove(callback);
        }
    }

    /**
     * Loads the application's default live data object through the inherited setDataObject,
     * bypassing setDataObject(Context, ...), so context and previousState are not updated here.
     */
    public void reset() {
        playerBuilder.reset();
        setDataObject(Application.getInstance().getDefaultLiveDataObject());
    }

    /**
     * Reads the snapshot's object and playing flag before calling setDataObject, because that call
     * can run setup, which moves previousState. For a non-LOCAL object whose builder is neither
     * PARTIAL nor NEWS, previousState then points at the outgoing builder, so a second call goes
     * back to the earlier stream.
     */
    public PlayerFunction restorePreviousState() {
        if (previousState != null && previousState.dataObject() != null) {
            PlayableDataObject dataObject = previousState.dataObject();
            boolean wasPlaying = previousState.isPlaying();
            setDataObject(context, dataObject);
            // Playback resumes only if the snapshot was playing; otherwise the object is just
            // loaded.
            if (wasPlaying) {
                play();
            }
        }
        return this;
    }

    /**
     * A relative seek: seconds become milliseconds for the service (15 becomes 15000), and the
     * offset in seconds is recorded in PlayerPosition under the data object's internal id.
     * Integer.parseInt throws NumberFormatException for a non-numeric id, and nothing here catches
     * it. Without a service, neither step runs.
     */
    public void seekFromHere(int secondsFromHere) {
        if (getService() != null) {
            getService().seek(true, secondsFromHere * 1000);
            int id = Integer.parseInt(dataObject().getInternalId());
            PlayerPosition.with(context, id).seek(secondsFromHere);
        }
    }

    /**
     * An absolute seek from the start, passed to the service in milliseconds; failures are logged
     * and swallowed, unlike in seekFromHere.
     */
    public void seekTo(int secondsFromBeginning) {
        try {
            if (getService() != null) {
                getService().seek(false, secondsFromBeginning * 1000);
            }
        } catch (Exception ex) {
            Log.w(TAG, "seekTo: " + secondsFromBeginning, ex);
        }
    }

    /**
     * Receives the service, or null to detach it. A non-null service that is not an
     * ExoPlayerService is not stored, but a pending play is still replayed.
     */
    public void service(Service service) {
        if (service == null) {
            exoPlayerService = null;
        } else {
            if (service instanceof ExoPlayerService) {
                this.exoPlayerService = (ExoPlayerService) service;
            }
            if (pendingPlay) {
                play();
            }
        }
    }

    public void setCompanionAdViewGroup(ViewGroup groupComposition) {
        companionAdViewGroup = groupComposition;
    }

    public PlayerFunction setDataObject(Context context, PlayableDataObject dataObject) {
        this.context = context;
        // Only the first non-null object seeds previousState here; later objects reach it through
        // setup(PlayerBuilder).
        if (previousState == null && dataObject != null) {
            previousState = setup(context, dataObject);
        }

        // A first object, a null, or a LOCAL stream goes to the inherited setDataObject and leaves
        // the builder as it is. Any other object is swapped in by updateDataObject, which keeps
        // the playing and ad flags.
        if (dataObject() == null || dataObject == null || dataObject.type() == StreamType.LOCAL) {
            setDataObject(dataObject);
        } else {
            updateDataObject(context, dataObject);
        }

        return this;
    }

    public void setPendingPlay() {
        pendingPlay = true;
    }

    public void setPlayingAll(boolean isPlayingAll) {
        this.isPlayingAll = isPlayingAll;
    }

    /**
     * PARTIAL and NEWS builders never touch previousState, so restorePreviousState goes back past
     * them. Otherwise the first builder seeds previousState, and each later one stores the
     * outgoing builder there. For example, loading B while A is current sets previousState to A,
     * and loading news N then leaves it at A. play also calls this, so it stores the builder it
     * replaces even when the object is the same.
     */
    public PlayerFunction setup(PlayerBuilder playerBuilder) {
        if (playerBuilder.type() != StreamType.PARTIAL && playerBuilder.type() != StreamType.NEWS) {
            if (previousState == null) {
                previousState = playerBuilder;
            } else {
                previousState = this.playerBuilder;
            }
        }
        this.playerBuilder = playerBuilder;
        return this;
    }

    /**
     * Starts the content stream after the ad phase. It rebuilds the builder as play does but
     * expects a service to be attached; any exception, including a missing service, becomes a
     * start-failed notice. Locks are not touched here, because play acquired them before making
     * the ad request.
     */
    public void startPlayAfterAdCompletedOrFailed() {
        try {
            Intent intent = new Intent(context, ExoPlayerService.class);

            PlayableDataObject dataObject = dataObject();
            setup(setup(context, dataObject));

            ExoPlayerService.MediaInfos mediaInfos = playerBuilder.getMediaInfo(context);
            if (mediaInfos.getCustomNotification() != null) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }

            getService().setCurrentMediaInfos(mediaInfos);
            pendingPlay = false;
            getService().play();
        } catch (Exception e) {
            e.printStackTrace();
            notifyOnStartFailed(playerBuilder.dataObject());
        }
    }

    /**
     * Unlike pause, this stops the service and asks it to stop itself. It reads the lock name from
     * the Application rather than from context, so it works even if setDataObject never ran. As
     * with pause, the state ends as STREAM_IDEAL.
     */
    public void stop() {
        playerBuilder.setAdPlaying(false);
        Application.getResourceHelper().getAdsSdkImpl().stopAdPlay();
        if (getService() != null) {
            getService().stop(true, false);
            getService().stopSelf();
        }

        if (Application.getInstance().hasWakelock(Application.getInstance().getString(R.string.player_lock))) {
            Application.getInstance().releaseWakelock(Application.getInstance().getString(R.string.player_lock));
            Application.getInstance().releaseWifilock();
        }
        playerBuilder.setState(PlayerState.STREAM_IDEAL);
    }
}
