package com.pelrivo.android.paloma.library.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs beside the app to notice when its task is swiped away from the recent apps. From then on
 * a stopping player no longer updates its notification.
 */
public class PlayerWatcherService extends Service {

    public static boolean isTaskRemoved;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isTaskRemoved = false;
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        isTaskRemoved = true;
        stopSelf();
    }
}
