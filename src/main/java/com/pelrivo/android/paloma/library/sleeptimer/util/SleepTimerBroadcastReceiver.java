package com.pelrivo.android.paloma.library.sleeptimer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SleepTimerBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Fired by the alarm that SleepTimerManager.setSleepTimer schedules. It has an effect only
	 * while a listener is attached.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SleepTimer", "onReceive");
		SleepTimerManager.getInstance().notifyOnComplete();
	}
}
