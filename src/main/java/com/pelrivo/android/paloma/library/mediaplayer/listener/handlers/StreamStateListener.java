/*
 * Adds four listener registries to the data-change broadcaster, for buffering, start, stop and
 * error events, each listener keyed to the item it watches or to null for all items. Every notify
 * method delivers to a listener whose item is null, has the same internal id, or is LIVE when the
 * event's item is LIVE too. Start and stop also treat BROADCAST as interchangeable with LIVE.
 * Start and stop additionally drive the position tracker for SeekAndSave items and the player
 * notification, and stop saves the playback position. A listener's exception is logged without
 * blocking the others.
 */
package com.pelrivo.android.paloma.library.mediaplayer.listener.handlers;

import android.util.Log;

import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.PlayerWatcherService;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamBuffering;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamError;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamStop;
import com.pelrivo.android.paloma.library.mediaplayer.position.PlayerPosition;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.android.paloma.library.protocal.SeekAndSave;
import com.pelrivo.android.paloma.library.protocal.Seekable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StreamStateListener extends StreamDataChanged {
    private static final String TAG = StreamStateListener.class.getSimpleName();

    /**
     * Each value is the item a listener filters on, or null to receive events for every item.
     */
    private HashMap<OnStreamBuffering, PlayableDataObject> bufferingListeners = new HashMap<>();
    private HashMap<OnStreamStart, PlayableDataObject> playListeners = new HashMap<>();
    private HashMap<OnStreamStop, PlayableDataObject> stopListeners = new HashMap<>();
    private HashMap<OnStreamError, PlayableDataObject> errorListeners = new HashMap<>();

    /**
     * The item's internal id must parse as an integer, since it selects the PlayerPosition
     * tracker; the tracker gets the saved duration as maximum and the saved position before it is
     * started.
     */
    private void initializeUpdateSeekBar(PlayableDataObject data)
    {
        if (data instanceof SeekAndSave){
            int liveInt = Integer.parseInt(data.getInternalId());
            Application app = Application.getInstance();
            Seekable seekable = (SeekAndSave) data;
            int max = seekable.getDuration();
            int pos = seekable.getPosition();
            PlayerPosition.with(app, liveInt).setMax(max);
            PlayerPosition.with(app, liveInt).setPosition(pos);
            PlayerPosition.with(app, liveInt).start();
        }
    }

    /**
     * Stops the tracker selected by the item's id parsed as an integer; items that are not
     * SeekAndSave are ignored.
     */
    private void removeUpdateSeekBar(PlayableDataObject data)
    {
        if (data instanceof SeekAndSave){
            int liveInt = Integer.parseInt(data.getId());
            PlayerPosition.with(Application.getInstance(), liveInt).stop();
        }
    }

    public void notifyOnBuffering(PlayableDataObject dataObject, boolean state) {
        for (Map.Entry<OnStreamBuffering, PlayableDataObject> entry : this.bufferingListeners.entrySet()) {
            // The event's item must be non-null because its internal id is read; e.g. a listener
            // registered for one LIVE item also receives buffering of a different LIVE item.
            if (entry.getValue() == null || dataObject.getInternalId().equals(entry.getValue().getInternalId()) || (entry.getValue() != null && entry.getValue().type() == StreamType.LIVE && (dataObject.type() == StreamType.LIVE))){
                try {
                    entry.getKey().onStreamBuffering(dataObject, state);
                }catch (Exception e){
                    Log.w(TAG, e);
                }
            }
        }
    }

    /**
     * type carries the exception message passed from onStreamError, not a stream type.
     */
    public void notifyOnError(PlayableDataObject dataObject, String type, Throwable throwable) {
        for (Map.Entry<OnStreamError, PlayableDataObject> entry : this.errorListeners.entrySet()) {
            if (entry.getValue() == null || dataObject.getInternalId().equals(entry.getValue().getInternalId()) || (entry.getValue() != null && entry.getValue().type() == StreamType.LIVE && (dataObject.type() == StreamType.LIVE))) {
                try {
                    entry.getKey().onStreamError(dataObject, type, throwable);
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    public void notifyOnStart(PlayableDataObject dataObject) {
        // The notification is shown before any start listener runs.
        Player.getInstance().notification().show();

        for (Map.Entry<OnStreamStart, PlayableDataObject> entry: this.playListeners.entrySet()) {
            // Here LIVE and BROADCAST match each other, e.g. a listener registered with a LIVE
            // item receives the start of a BROADCAST item.
            if (entry.getValue() == null || dataObject.getInternalId().equals(entry.getValue().getInternalId()) || (entry.getValue() != null && (entry.getValue().type() == StreamType.LIVE || entry.getValue().type() == StreamType.BROADCAST) && (dataObject.type() == StreamType.LIVE || dataObject.type() == StreamType.BROADCAST))){
                try {
                    entry.getKey().onStreamStart(dataObject);
                }catch (Exception e){
                    Log.w(TAG, e);
                }
            }
        }

        // The position tracker is started for the player's current item, which may differ from the
        // item passed in.
        PlayableDataObject dataObject1 = Player.getInstance().dataObject();
        initializeUpdateSeekBar(dataObject1);
    }

    public void notifyOnStartFailed(PlayableDataObject dataObject) {
        // Start failures are delivered through the error registry, with the same matching rule as
        // notifyOnError.
        for (Map.Entry<OnStreamError, PlayableDataObject> entry : this.errorListeners.entrySet()) {
            if (entry.getValue() == null || dataObject.getInternalId().equals(entry.getValue().getInternalId()) || (entry.getValue() != null && entry.getValue().type() == StreamType.LIVE && (dataObject.type() == StreamType.LIVE))) {
                try {
                    entry.getKey().onStreamStartFailed(dataObject);
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    public void notifyOnStop(PlayableDataObject dataObject, boolean completed) {
        // The playing flag is cleared here as well, so it is false even when this method is called
        // directly rather than through the player listener's onStop.
        Player.getInstance().builder().setPlaying(false);
        if (dataObject instanceof SeekAndSave){
            int liveInt = Integer.parseInt(dataObject.getInternalId());
            PlayerPosition.with(Application.getInstance(), liveInt).stop();

            // A completed item saves its full duration as its position; otherwise the player
            // position is divided by 1000, e.g. 61500 becomes 61.
            if (completed){
                Seekable seekable = (SeekAndSave) dataObject;
                seekable.savePosition(seekable.getDuration());
            }else {
                ((SeekAndSave) dataObject).savePosition((int) (Player.getInstance().getPosition() / 1000L));
            }
        }

        // The notification is not updated while PlayerWatcherService.isTaskRemoved is set.
        if (!PlayerWatcherService.isTaskRemoved)
            Player.getInstance().notification().update();

        for (Map.Entry<OnStreamStop, PlayableDataObject> entry : this.stopListeners.entrySet()) {
            if (entry.getValue() == null || dataObject.getInternalId().equals(entry.getValue().getInternalId()) || (entry.getValue() != null && (entry.getValue().type() == StreamType.LIVE || entry.getValue().type() == StreamType.BROADCAST) && (dataObject.type() == StreamType.LIVE || dataObject.type() == StreamType.BROADCAST))) {
                try {
                    entry.getKey().onStreamStopped(dataObject, completed);
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    /**
     * Calls back at once with the item's current preparing state; with a null item it reports
     * false and passes null, so the listener must accept a null item.
     */
    public void registerForStreamBuffering(OnStreamBuffering listener, PlayableDataObject dataObject) {
        bufferingListeners.put(listener, dataObject);
        boolean isBuffering = false;
        if (dataObject != null) isBuffering = dataObject.isStreamPreparing();
        listener.onStreamBuffering(dataObject, isBuffering);
    }
    /**
     * Unlike buffering, error, start and stop registrations do not call back at once; registering
     * the same listener again replaces its filter item.
     */
    public void registerForStreamError(OnStreamError streamError, PlayableDataObject dataObject) {
        errorListeners.put(streamError, dataObject);
    }
    public void registerForStreamStart(OnStreamStart streamStart, PlayableDataObject dataObject){
        playListeners.put(streamStart, dataObject);
    }
    public void registerForStreamStop(OnStreamStop streamStop, PlayableDataObject dataObject){
        stopListeners.put(streamStop, dataObject);
    }

    /**
     * Keys are collected first and removed afterwards, since removing from a HashMap while
     * iterating its key set throws ConcurrentModificationException; listeners with a null filter
     * or a non-LIVE item stay registered.
     */
    public void removeLiveStreamErrorListeners() {
        ArrayList<OnStreamError> liveStreamError = new ArrayList<>();
        for (OnStreamError s : errorListeners.keySet()) {
            if (errorListeners.get(s) != null && errorListeners.get(s).type() == StreamType.LIVE) {
                liveStreamError.add(s);
            }
        }

        for (OnStreamError s : liveStreamError) {
            errorListeners.remove(s);
        }
    }

    /**
     * Same two-pass removal for start listeners whose filter item is LIVE; BROADCAST filters are
     * kept.
     */
    public void removeLiveStreamStartListeners() {
        ArrayList<OnStreamStart> liveListener = new ArrayList<>();
        for (OnStreamStart s : playListeners.keySet()) {
            if (playListeners.get(s) != null && playListeners.get(s).type() == StreamType.LIVE) {
                liveListener.add(s);
            }
        }

        for (OnStreamStart s : liveListener) {
            playListeners.remove(s);
        }
    }

    /**
     * Same two-pass removal for stop listeners whose filter item is LIVE.
     */
    public void removeLiveStreamStopListeners() {
        ArrayList<OnStreamStop> liveListener = new ArrayList<>();
        for (OnStreamStop s : stopListeners.keySet()) {
            if (stopListeners.get(s) != null && stopListeners.get(s).type() == StreamType.LIVE) {
                liveListener.add(s);
            }
        }

        for (OnStreamStop s : liveListener) {
            stopListeners.remove(s);
        }
    }

    /**
     * Unregistering a listener that was never registered does nothing.
     */
    public void unregisterForStreamBuffering(OnStreamBuffering listener) {
        if (bufferingListeners.containsKey(listener))
            bufferingListeners.remove(listener);
    }

    public void unregisterForStreamError(OnStreamError streamError) {
        if (errorListeners.containsKey(streamError))
            errorListeners.remove(streamError);
    }

    public void unregisterForStreamStart(OnStreamStart streamStart) {
        if (playListeners.containsKey(streamStart))
            playListeners.remove(streamStart);
    }

    public void unregisterForStreamStop(OnStreamStop streamStop) {
        if (stopListeners.containsKey(streamStop))
            stopListeners.remove(streamStop);
    }
}
