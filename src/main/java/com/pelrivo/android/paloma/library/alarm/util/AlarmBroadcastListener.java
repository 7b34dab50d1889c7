/*
 * Receives broadcasts from the system alarm service and turns them into screens. Alarm and snooze
 * actions carry an alarm, which is unwrapped from its nested bundle and handed to the ringing
 * activity. Any other action is forwarded unchanged to the main activity.
 */
package com.pelrivo.android.paloma.library.alarm.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.paloma.library.alarm.view.AlarmRingingActivity;

public class AlarmBroadcastListener extends WakefulBroadcastReceiver {

    public static final String TAG = AlarmBroadcastListener.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Application.getInstance().acquireWakelock(context.getString(R.string.alarm_lock));
        Intent broadcastIntent;

        if (intent.getAction().equals(context.getString(R.string.intent_action_alarm)) || intent.getAction().equals(context.getString(R.string.intent_action_snooze))) {
            // The alarm sits inside a Bundle stored under the same key it is read with, matching
            // how AlarmSchedulingHelper.buildPendingIntent packs it, so the extra has to be
            // present for alarm and snooze actions.
            AlarmDataObject alarmDataObject = (AlarmDataObject) ((Bundle) intent.getExtras().get(AlarmSchedulingHelper.INTENT_EXTRA_KEY_ALARM)).getSerializable(AlarmSchedulingHelper.INTENT_EXTRA_KEY_ALARM);

            Log.d(TAG, "Received broadcast with alarm: " + alarmDataObject.toString() + " . Starting main activity.");

            Bundle alarmBundle = new Bundle(1);
            // Repacks the alarm in the same nested shape, so the ringing activity reads it with
            // the same key.
            alarmBundle.putSerializable(AlarmSchedulingHelper.INTENT_EXTRA_KEY_ALARM, alarmDataObject);
            broadcastIntent = new Intent(context, AlarmRingingActivity.class);
            broadcastIntent.putExtra(AlarmSchedulingHelper.INTENT_EXTRA_KEY_ALARM, alarmBundle);
        } else {
            Log.d(TAG, "Received broadcast for sleeptimer");
            broadcastIntent = new Intent(context, MainActivity.class);
            broadcastIntent.setAction(intent.getAction());
        }

        broadcastIntent.setFlags(879296640);
        context.startActivity(broadcastIntent);
    }
}
