/*
 * Registers and removes an alarm's wake-ups with the system alarm service. Each alarm maps to two
 * pending broadcasts to AlarmBroadcastListener that share the alarm's id as request code and
 * differ by action, one for the ring and one for the snooze, and both carry the alarm in a nested
 * bundle. scheduleAlarm clears both before registering the ring, cancelAlarm clears both, and
 * scheduleAlarmSnooze adds or replaces only the snooze.
 */
package com.pelrivo.android.paloma.library.alarm.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;

public class AlarmSchedulingHelper {
    private static final String TAG = "AlarmSchedulingHelper";

    public static final String INTENT_EXTRA_KEY_ALARM = "ExtraAlarm";

    private static PendingIntent buildPendingIntent(Context context, AlarmDataObject alarm, boolean create, boolean snoozeIntent) {
        // Narrows the numeric id to an int, keeping its low 32 bits, so the id text must parse as
        // a long.
        int requestCode = (int) Long.parseLong(alarm.getId());

        Intent broadcastIntent = new Intent(context, AlarmBroadcastListener.class);

        if(snoozeIntent) {
            broadcastIntent.setAction(context.getString(R.string.intent_action_snooze));
        } else {
            broadcastIntent.setAction(context.getString(R.string.intent_action_alarm));
        }


        Bundle bundle = new Bundle(1);
        bundle.putSerializable(INTENT_EXTRA_KEY_ALARM, alarm);
        broadcastIntent.putExtra(INTENT_EXTRA_KEY_ALARM, bundle);

        // With create, FLAG_UPDATE_CURRENT reuses a matching intent and refreshes its extras;
        // without it, FLAG_NO_CREATE only looks one up and returns null when none is pending.
        return PendingIntent.getBroadcast(context, requestCode, broadcastIntent, create ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE);
    }

    static void cancelAlarm(Context context, AlarmDataObject alarm) {

        // Looks up the alarm action, then the pending snooze, which has a different action and
        // goes with its alarm.
        cancelSnooze(context, alarm);
        PendingIntent intent = buildPendingIntent(context, alarm, false, false);
        if (intent != null) {
            android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(intent);
            } else {
                Log.e(TAG, "Could not cancel Alarm - AlarmManager was null");
            }
            // Cancelling the PendingIntent itself as well makes later FLAG_NO_CREATE lookups
            // return null, which is how the next cancel recognises the alarm as gone.
            intent.cancel();
            Log.d(TAG, "Canceled request for alarm: " + alarm.toString());
        } else {
            Log.d(TAG, "IGNORED Cancel request for alarm, old alarm did not exist: " + alarm.toString());
        }
    }

    private static void cancelSnooze(Context context, AlarmDataObject alarm) {
        PendingIntent intent = buildPendingIntent(context, alarm, false, true);
        if (intent != null) {
            ((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(intent);
            intent.cancel();
        }
    }

    static void scheduleAlarm(Context context, AlarmDataObject alarm, long msFromNow) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Clears any earlier ring and snooze so only the new trigger remains.
            cancelAlarm(context, alarm);

            PendingIntent intent = buildPendingIntent(context, alarm, true, false);

            // Different Alarm pre Api
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // RTC_WAKEUP counts wall-clock time and wakes the device. Before KitKat a plain
                // set is exact; from KitKat on, setExact keeps it exact, and from Marshmallow on,
                // setExactAndAllowWhileIdle also fires during Doze. A past trigger time, such as
                // one from a msFromNow of -1, is delivered at once.
                alarmManager.set(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + msFromNow, intent);
            } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmManager.setExact(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + msFromNow, intent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + msFromNow, intent);
            }

            Log.d(TAG, "Scheduled alarm with alarmmanager service: " + alarm.toString() + " in " + msFromNow + "ms");
        } else {
            Log.e(TAG, "Alarm could not be set - AlarmManager was null");
        }
    }

    public static void scheduleAlarmSnooze(Context context, AlarmDataObject alarm) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Built with create, the snooze intent matches any pending snooze for this alarm, so the
        // system replaces that earlier snooze instead of adding a second one.
        PendingIntent intent = buildPendingIntent(context, alarm, true, true);

        if (alarmManager != null) {

            // Plain set, so from KitKat on the snooze may be delivered inexactly. The snooze time
            // is a 1-based position in R.array.snooze_time; its minutes are the same position in
            // R.array.snooze_time_minutes, and they become millis: 10 gives 600000 ms.
            long snoozeMillis = context.getResources().getIntArray(R.array.snooze_time_minutes)[alarm.getSnoozeTime() - 1] * 60 * 1000L;
            alarmManager.set(android.app.AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + snoozeMillis,
                    intent);

            Log.d(TAG, "Scheduled snooze with alarmmanager service: " + alarm.toString() + " in " + snoozeMillis + "ms");
        } else {
            Log.e(TAG, "Could not schedule snooze - AlarmManager was null");
        }
    }

}
