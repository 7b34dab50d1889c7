/*
 * Progress reaches the listeners through AsyncTask's publishProgress; the result listeners are
 * left for the subclass to call.
 */
package com.pelrivo.android.library.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * An upload in the background that reports its progress and result to registered listeners.
 * A subclass does the upload.
 */
public abstract class UploadTask extends AsyncTask<Void, Integer, String> {

	public interface IUploadResult {
		void onUploadSuccess(String id, String response);

		void onUploadFailure(String id, String error);

		void onUploadCanceled(String id);
	}

	public interface IUploadProgress {
		void onUploadProgress(int percent);
	}

	/**
	 * Duplicates stay: a listener registered twice hears each update twice until it is
	 * unregistered twice.
	 */
	private final List<IUploadProgress> progressListeners = new ArrayList<IUploadProgress>();
	/**
	 * Protected so the subclass can notify these listeners; nothing here calls them.
	 */
	protected final List<IUploadResult> resultListeners = new ArrayList<IUploadResult>();

	public void registerProgressListener(IUploadProgress listener) {
		progressListeners.add(listener);
	}

	public void unregisterProgressListener(IUploadProgress listener) {
		progressListeners.remove(listener);
	}

	public void registerResultListener(IUploadResult listener) {
		resultListeners.add(listener);
	}

	public void unregisterResultListener(IUploadResult listener) {
		resultListeners.remove(listener);
	}

	/**
	 * Runs on the main thread and passes on only the first value, so publishProgress(40, 60)
	 * reports 40.
	 */
	@Override
	protected void onProgressUpdate(Integer... percent) {
		for (IUploadProgress listener : progressListeners) {
			listener.onUploadProgress(percent[0]);
		}
	}
}
