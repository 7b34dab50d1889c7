/*
 * Fetches the body of one URL as a string on its own thread and passes it to the listener with the
 * requested URL as base URL, or passes the exception when opening or reading fails. cancel()
 * clears the listener under the same lock that guards each callback, so no callback fires once it
 * has returned. The connection is disconnected whenever it was opened.
 */
package com.soltebex.sdk.mraid;

import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.HttpUtils;
import com.soltebex.sdk.util.SdkLogger;

import java.net.HttpURLConnection;

public class MNGMraidLoadTask extends Thread {

	private static final String TAG = MNGMraidLoadTask.class.getSimpleName();

	public interface TaskListener {
		void onTaskFailed(Exception error);

		void onTaskSucceed(String content, String baseUrl);
	}

	private TaskListener listener;

	private String url;
	private String response;
	private HttpURLConnection connection = null;

	public MNGMraidLoadTask(String validatedUrl) {
		super();
		response = "";
		url = validatedUrl;
	}

	public void cancel() {
		synchronized (this) {
			listener = null;
		}
	}

	@Override
	public void run() {
		super.run();
		try {
			connection = HttpUtils.openConnection(url);

			response = DeviceUtils.readStreamToString(connection.getInputStream());
			synchronized (this) {
				if (listener != null) {
					// The requested URL, not any redirect target, is reported as the base URL.
					listener.onTaskSucceed(response, url);
				}
			}
		} catch (Exception ex) {
			SdkLogger.error(TAG, "Mraid loadUrl failed (Exception): " + ex.toString());
			synchronized (this) {
				if (listener != null) {
					listener.onTaskFailed(ex);
				}
			}
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}
}
