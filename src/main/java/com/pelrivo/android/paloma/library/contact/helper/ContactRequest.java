package com.pelrivo.android.paloma.library.contact.helper;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.pelrivo.android.library.task.UploadTask;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.contact.task.SendMessageTask;
import com.pelrivo.android.paloma.library.data.ConfigData;

import java.util.HashMap;
import java.util.Map;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.commons.lang.StringUtils;

/**
 * Sends contact form data. With a file it uses a multipart upload through the upload service and
 * reports back via DoneListener. Without a file it uses SendMessageTask and reports via
 * resultListener.
 */
public class ContactRequest implements UploadTask.IUploadProgress
{
	private static final String		TAG					= "ContactRequest";
	private UploadTask				uploadTask			= null;
	/**
	 * Set only while a multipart upload started here is running. Every delegate outcome clears it,
	 * so cancelUpload never stops an upload that has already ended.
	 */
	private String					multipartUploadID	= null;
	private DoneListener			listener;
	private Context					context;
	ProgressBar						progressBar;
	/**
	 * Handed to SendMessageTask when the task is created, so it must be registered before
	 * sendRequest for the text-only path.
	 */
	UploadTask.IUploadResult		resultListener;

	/**
	 * Inform, when done.
	 */
	public interface DoneListener
	{
		/**
		 * Causes means, success/no success.
		 * @param success true means success.
		 */
		void done(boolean success);
	}

	/**
	 * One title applies to every status; only the message text differs per status.
	 */
	private UploadNotificationConfig getNotificationConfig(String title, String progressMessage, String errorMessage, String completeMessage)
	{
		UploadNotificationConfig uploadNotificationConfig = new UploadNotificationConfig();
		uploadNotificationConfig.setTitleForAllStatuses(title);

		uploadNotificationConfig.getProgress().message = progressMessage;
		uploadNotificationConfig.getError().message = errorMessage;
		uploadNotificationConfig.getCompleted().message = completeMessage;

		return uploadNotificationConfig;
	}

	private void uploadMultipart(
		Context context
		, String serverUrl
		, String imagePath
		, HashMap<String, String> parameter
		, int maxRetries
		, UploadStatusDelegate uploadStatusDelegate
		, UploadNotificationConfig uploadNotificationConfig
	)
	{
		try
		{
			MultipartUploadRequest request = new MultipartUploadRequest(context, serverUrl).setNotificationConfig(uploadNotificationConfig).setMaxRetries(maxRetries)
			.setUtf8Charset();
			// add Form Data parameter
			for (Map.Entry<String, String> param : parameter.entrySet())
			{
				request.addParameter(param.getKey(), param.getValue());
				Log.i(TAG, param.getKey() + " - " + param.getValue());
			}
			request.addFileToUpload(imagePath, "file");
			request.setDelegate(uploadStatusDelegate);
			// The returned ID is what UploadService.stopUpload needs for cancelling.
			multipartUploadID = request.startUpload();
		}
		catch (Exception exc)
		{
			// If building or starting the request throws, the exception is logged and
			// DoneListener reports failure.
			Log.e("AndroidUploadService", exc.getMessage(), exc);
			if (listener != null)
				listener.done(false);
		}
	}

	UploadStatusDelegate uploadStatusDelegate = new UploadStatusDelegate()
	{
		@Override
		public void onProgress(final Context context, final UploadInfo uploadInfo)
		{
			if (progressBar != null)
				progressBar.setProgress(uploadInfo.getProgressPercent());
		}

		@Override
		public void onError(final Context context, final UploadInfo uploadInfo, final ServerResponse serverResponse, final Exception exception)
		{
			multipartUploadID = null;
			// listener is used without a null check in all three outcomes, so multipart sends need
			// a non-null DoneListener.
			listener.done(false);
			Log.i(TAG, "upload - onError");
		}

		@Override
		public void onCompleted(final Context context, final UploadInfo uploadInfo, final ServerResponse serverResponse)
		{
			multipartUploadID = null;
			// Any response that reaches onCompleted counts as success. The HTTP code is only
			// logged.
			Log.i(TAG, "upload - onCompleted: " + serverResponse.getHttpCode());
			listener.done(true);
		}

		@Override
		public void onCancelled(final Context context, final UploadInfo uploadInfo)
		{
			// called when the upload gets cancelled
			multipartUploadID = null;
			listener.done(false);
			Log.i(TAG, "upload - onCancelled");
		}
	};

	/**
	 * Cancels the ongoing Request.
	 */
	public void cancelUpload()
	{
		// Only the multipart upload can be stopped here. The text-only SendMessageTask is local to
		// sendRequest and is not tracked.
		if (uploadTask != null)
			uploadTask.cancel(true);
		if (multipartUploadID != null)
		{
			Log.i(TAG, "cancelUpload " + multipartUploadID);
			UploadService.stopUpload(multipartUploadID);
		}
	}

	@Override
	public void onUploadProgress(int progress)
	{
		if (progressBar != null)
			progressBar.setProgress(progress);
	}

	public void registerProgressListener(UploadTask.IUploadProgress iUploadProgress)
	{
		if (uploadTask != null)
			uploadTask.registerProgressListener(iUploadProgress);
	}

	public void registerResultListener(UploadTask.IUploadResult iUploadResult)
	{
		if (uploadTask != null)
			uploadTask.registerResultListener(iUploadResult);
		// Kept even when uploadTask is null, so a later text-only send still reports to it.
		resultListener = iUploadResult;
	}

	/**
	 * Sends a request (text data along with attached file, when filePath != null)
	 * @param context Context of the app.
	 * @param params Parameter to send.
	 * @param filePath Path to the file to send.
	 * @param listener listener, which will be called, when done sending.
	 * @param progressBar ProgressBar to visualize the progress of the sending.
	 */
	public void sendRequest(Context context, HashMap<String, String> params, String filePath, DoneListener listener, ProgressBar progressBar)
	{
		// The upload URL comes from config data, with the string resource as fallback.
		String urlString = ConfigData.getConfigDataFor("config_uploadUrl"
			, R.string.fallback_upload_url);
		Log.i(TAG, "sendRequest: urlString: " + urlString + " - sd_id: " + params.get("sd_id"));
		sendRequest(context, params, filePath, listener, progressBar, urlString);
	}

	/**
	 * Sends a request (text data along with attached file, when filePath != null)
	 * @param context Context of the app.
	 * @param params Parameter to send.
	 * @param filePath Path to the file to send.
	 * @param listener listener, which will be called, when done sending.
	 * @param progressBar ProgressBar to visualize the progress of the sending.
	 * @param urlString Url to send the Request to.
	 */
	public void sendRequest(Context context, HashMap<String, String> params, String filePath, DoneListener listener, ProgressBar progressBar, String urlString)
	{
		this.listener = listener;
		this.context = context;
		this.progressBar = progressBar;

		// A null or empty URL passed to this overload falls back to the same configured URL.
		if (StringUtils.isEmpty(urlString))
		{
			urlString = ConfigData.getConfigDataFor("config_uploadUrl"
			, R.string.fallback_upload_url);
			Log.i(TAG, "sendRequest: urlString: " + urlString + " - sd_id: " + params.get("sd_id"));
		}

		// A null filePath selects the text-only path, where DoneListener is never called.
		if (filePath != null)
			uploadMultipart(context
			, urlString
			, filePath
			, params
			, 2
			, uploadStatusDelegate
			, getNotificationConfig(context.getString(R.string.app_name)
			, context.getString(R.string.upload_progress)
			, context.getString(R.string.upload_failed_title) + ". " + context.getString(R.string.upload_retry_message)
			, context.getString(R.string.upload_successful_message)));
		else
		{
			SendMessageTask messageTask = new SendMessageTask(urlString);
			messageTask.setListener(resultListener);
			messageTask.execute(params);
		}
	}

	public void unregisterProgressListener(UploadTask.IUploadProgress iUploadProgress)
	{
		if (uploadTask != null)
			uploadTask.unregisterProgressListener(iUploadProgress);
	}

	public void unregisterResultListener(UploadTask.IUploadResult iUploadResult)
	{
		if (uploadTask != null)
			uploadTask.unregisterResultListener(iUploadResult);
		// Cleared whatever listener is passed in.
		resultListener = null;
	}
}
