/*
 * Keeps a short history of the items handed to the player, newest first, and broadcasts
 * data-changed, data-updated and type-changed events to registered OnStreamDataChanged listeners.
 * setDataObject pushes a new item to the front, notifies, compares it with the previous item to
 * decide whether to report a type change, and then trims the history. updateDataObject replaces
 * the newest item in place without touching the history. Each listener call is wrapped so one
 * failing listener does not stop the rest.
 */
package com.pelrivo.android.paloma.library.mediaplayer.listener.handlers;

import android.util.Log;

import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamDataChanged;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamDataChanged {
    private static final String TAG = StreamDataChanged.class.getSimpleName();

    /**
     * Holds at most two entries between calls: index 0 is the current item and index 1 the
     * previous one; a third exists only briefly inside setDataObject.
     */
    private ArrayList<PlayableDataObject> dataObjects = new ArrayList<PlayableDataObject>(2);
    /**
     * The stream type given at registration is stored as the value, but no notify method filters
     * on it, so every listener receives every event; registering a listener again replaces its
     * type.
     */
    private HashMap<OnStreamDataChanged, StreamType> listeners = new HashMap<>();

    private void notifyOnDataChanged(PlayableDataObject dataObject) {
        for (Map.Entry<OnStreamDataChanged, StreamType> entry : this.listeners.entrySet()) {
            try {
                entry.getKey().onStreamDataChanged(dataObject);
            }catch (Exception e){
                Log.w(TAG, e);
            }
        }
    }

    private void notifyOnDataUpdated(PlayableDataObject dataObject) {
        for (Map.Entry<OnStreamDataChanged, StreamType> entry : this.listeners.entrySet()) {
            try {
                entry.getKey().onStreamDataUpdated(dataObject);
            }catch (Exception e){
                Log.w(TAG, e);
            }
        }
    }

    private void notifyOnTypeChanged(StreamType type) {
        for (Map.Entry<OnStreamDataChanged, StreamType> entry : this.listeners.entrySet()) {
            try {
                entry.getKey().onStreamTypeChanged(type);
            }catch (Exception e){
                Log.w(TAG, e);
            }
        }
    }

    /**
     * With one stored item its type is always reported, since a first item counts as a change;
     * with two, it is reported only when they differ, e.g. LIVE then PODCAST reports PODCAST,
     * while PODCAST then PODCAST reports nothing.
     */
    public void checkTypeChange() {
        if(!isTypeChanged()){
            return;
        }

        if (dataObjects.size() < 2) {
            if(dataObjects.size() > 0) {
                notifyOnTypeChanged(this.dataObjects.get(0).type());
            }
        }else{
            if (dataObjects.get(0).type() != dataObjects.get(1).type()){
                notifyOnTypeChanged(this.dataObjects.get(0).type());
            }
        }
    }

    public PlayableDataObject dataObject() {
        if (this.dataObjects != null && !this.dataObjects.isEmpty()) {
            return this.dataObjects.get(0);
        }

        return null;
    }

    protected List<PlayableDataObject> dataObjects() {
        return dataObjects;
    }

    /**
     * Despite the name, this returns true whenever any item is stored; the actual comparison of
     * types happens in checkTypeChange.
     */
    public boolean isTypeChanged() {
        return this.dataObjects != null && !this.dataObjects.isEmpty();
    }

    /**
     * A new listener immediately receives the current type and item when one exists, so it does
     * not have to wait for the next change; failures here are printed rather than logged.
     */
    public void registerForDataChange(OnStreamDataChanged listener, StreamType streamType) {
        this.listeners.put(listener, streamType);

        if(isTypeChanged()){
            try {
                listener.onStreamTypeChanged(dataObject().type());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(dataObject() != null){
            try {
                listener.onStreamDataChanged(dataObject());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Insert, notify, compare, then trim: the comparison in checkTypeChange reads indexes 0 and 1,
     * and the oldest third entry is dropped only afterwards.
     */
    protected void setDataObject(PlayableDataObject dataObject) {
        this.dataObjects.add(0, dataObject);
        notifyOnDataChanged(dataObject);
        checkTypeChange();

        if (this.dataObjects.size() > 2) this.dataObjects.remove(2);
    }

    public void unregisterForDataChange(OnStreamDataChanged listener) {
        if (this.listeners.containsKey(listener))
            this.listeners.remove(listener);
    }

    /**
     * Does nothing before the first setDataObject; it replaces only index 0, so no type change is
     * reported and the previous item kept for comparison stays as it was.
     */
    protected void updateDataObject(PlayableDataObject dataObject) {
        if(this.dataObjects.size() > 0) {
            this.dataObjects.set(0, dataObject);
            notifyOnDataUpdated(dataObject);
        }
    }
}
