/*
 * Shows or removes one ongoing status bar notification for the next alarm. Both methods use the
 * same notification id, so each set replaces the last one and cancel removes it.
 */
package com.pelrivo.android.paloma.library.alarm.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;

public class AlarmNotificationHelper {

    private static final String TAG = "AlarmNotificationHelper";

    private static final int ID = 11823186;

    public static void cancelAlarmNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(ID);
        Log.d(TAG, "Cancelled alarm status bar notification");
    }

    public static void setAlarmNotification(Context context, AlarmDataObject nextAlarm) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.setAction(android.content.Intent.ACTION_VIEW);

        // FLAG_CANCEL_CURRENT drops any earlier pending intent for the same target, so a tap opens
        // the main activity as a view action, reusing it if it is already on top.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String alarmDays = nextAlarm.getRepeats();

        // Ongoing keeps the user from swiping it away. The text is the alarm time, a dash and the
        // repeat text, so a time of 07:30 gives "07:30 - " followed by the repeats.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large))
                        .setContentText(nextAlarm.getTime() + " - " + alarmDays)
                        .setContentTitle(context.getText(R.string.app_name))
                        .setContentIntent(notificationPendingIntent)
                        .setOngoing(true);
        mNotificationManager.notify(ID, mBuilder.build());
        Log.d(TAG, "Set alarm status bar notification");
    }

}
