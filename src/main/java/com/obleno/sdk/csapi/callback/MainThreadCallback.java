/*
 * Runnable that calls an AdTask's execute on whichever thread runs it, then posts the task's
 * finish to the main thread.
 */
package com.obleno.sdk.csapi.callback;

import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.csapi.request.AdTask;

public final class MainThreadCallback implements Runnable {

	AdTask callback = null;
	/**
	 * Bound to the main looper at construction, so finish always runs on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public MainThreadCallback(AdTask callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.execute();
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				callback.finish();
			}
		});
	}
}
