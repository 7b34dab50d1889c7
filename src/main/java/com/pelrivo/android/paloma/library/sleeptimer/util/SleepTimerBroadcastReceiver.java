package com.pelrivo.android.paloma.library.sleeptimer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SleepTimerBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Fired by the alarm that SleepTimerManager.setSleepTimer schedules: the timer completes, and
	 * its attached listener stops the playback.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SleepTimer", "onReceive");
		SleepTimerManager.getInstance().notifyOnComplete();
	}
}
