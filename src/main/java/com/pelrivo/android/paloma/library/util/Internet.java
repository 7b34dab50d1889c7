package com.pelrivo.android.paloma.library.util;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.RequiresPermission;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 *  Helper to check the current Internet state.
 * 
 */
public class Internet extends BroadcastReceiver {
    private final static String TAG = Internet.class.getSimpleName();
    /**
     * Is system connected to Internet
     */

    protected static Boolean isConnected;
    /**
     * Shared by all receiver instances. A listener added twice is kept once.
     */
    protected static List<NetworkStateReceiverListener> listeners = new ArrayList<Internet.NetworkStateReceiverListener>();

    /**
     * Adds a listener to the receiver, all incoming events will be called on.
     *
     * @param listener
     */
    public static void addListener(NetworkStateReceiverListener listener) {
        if (listeners.contains(listener)) {
            Log.d(TAG, "listener already added " + listener.getClass().getSimpleName() + ", will only notify the current state.");
        } else {
            listeners.add(listener);
        }
        // Even a duplicate listener is told the current state right away, if the state is known.
        notifyState(listener);
    }

    public static boolean check(Context context) {
        // Stores the result so that listeners added later are told this state.
        return isConnected = isConnected(context);
    }

    /**
     * If we are connected to any network, we return true.
     *
     * @param context
     * @return
     */
    @RequiresPermission(allOf = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET})
    public static boolean isConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isConnectedOrConnecting();
    }

    /**
     * If we are only connected to a Wifi network, we return true.
     *
     * @param context
     * @return
     */
    @RequiresPermission(allOf = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET})
    public static boolean isConnectedViaWiFi(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static void notifyState(NetworkStateReceiverListener listener) {
        // isConnected stays null until check or onReceive has run. Until then listeners are not
        // told anything.
        if (isConnected == null || listener == null) {
            return;
        }

        if (isConnected) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }

    private void notifyStateToAll() {
        for (NetworkStateReceiverListener listener : listeners) {
            notifyState(listener);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reset first, so that no active network reports as unavailable.
            isConnected = false;
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // Only Wi-Fi and mobile networks count. Any other active network type leaves
                // isConnected false.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    isConnected = true;
                }
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isConnected = true;
                    // think how to find out if device is in roaming or not. // TODO
                }
            }
            notifyStateToAll();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "got an error onReceive: \n", e);
        }
    }

    /**
     * Removes a listener from the receiver.
     *
     * @param listener
     */
    public static void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    public interface NetworkStateReceiverListener {
        public void networkAvailable();

        public void networkUnavailable();
    }

}
