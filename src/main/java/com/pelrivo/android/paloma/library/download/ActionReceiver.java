package com.pelrivo.android.paloma.library.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the actions of a download's progress notification (action = verb + notification id).
 * No notification adds an action yet, so it only logs what arrives.
 */
public class ActionReceiver extends BroadcastReceiver {

    private static final String TAG = ActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive " + intent.getAction());
    }
}
