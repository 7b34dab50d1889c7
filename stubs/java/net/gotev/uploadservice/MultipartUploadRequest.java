// Stand-in for gotev's android-upload-service MultipartUploadRequest: posts a multipart/form-data request over OkHttp on a worker thread and tells its delegate and notification of progress and outcome.
package net.gotev.uploadservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Parameters become form fields and each file a part with its file name and a MIME type guessed
 * from its extension. A failed attempt (no response) is tried again up to the maximum of retries;
 * an HTTP status of 400 or more is an error, any other a completion.
 */
public class MultipartUploadRequest {
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static final String CHANNEL_ID = "uploadservice";

	private final Context context;
	private final String serverUrl;
	private final String uploadId = UUID.randomUUID().toString();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<String[]> parameters = new ArrayList<>();
	private final List<String[]> files = new ArrayList<>();
	private UploadNotificationConfig notificationConfig;
	private UploadStatusDelegate delegate;
	private int maxRetries;
	private MediaType textType;
	private volatile boolean cancelled;
	private volatile Call call;
	private int lastPercent = -1;

	public MultipartUploadRequest(Context context, String serverUrl) throws MalformedURLException {
		if (HttpUrl.parse(serverUrl) == null) {
			throw new MalformedURLException("Not an http(s) URL: " + serverUrl);
		}
		this.context = context.getApplicationContext();
		this.serverUrl = serverUrl;
	}

	public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig notificationConfig) {
		this.notificationConfig = notificationConfig;
		return this;
	}

	public MultipartUploadRequest setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
		return this;
	}

	/** Sends the form fields as text/plain with charset UTF-8. */
	public MultipartUploadRequest setUtf8Charset() {
		textType = MediaType.parse("text/plain; charset=UTF-8");
		return this;
	}

	public MultipartUploadRequest addParameter(String name, String value) {
		parameters.add(new String[] {name, value});
		return this;
	}

	public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		files.add(new String[] {path, parameterName});
		return this;
	}

	public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * Starts the upload on a worker thread.
	 *
	 * @return the upload's id, which UploadService.stopUpload takes
	 */
	public String startUpload() {
		UploadService.started(uploadId, this);
		// The upload runs on a plain thread of this process, unlike the library, which starts its
		// UploadService with the request and uploads from there.
		new Thread(this::upload, "upload-" + uploadId).start();
		return uploadId;
	}

	void cancel() {
		cancelled = true;
		Call current = call;
		if (current != null) {
			current.cancel();
		}
	}

	private void upload() {
		MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (String[] parameter : parameters) {
			form.addFormDataPart(parameter[0], null, RequestBody.create(textType, parameter[1]));
		}
		for (String[] file : files) {
			File content = new File(file[0]);
			form.addFormDataPart(file[1], content.getName(), RequestBody.create(guessType(content), content));
		}
		final MultipartBody body = form.build();
		// A failed attempt is tried again at once in this stub, whereas the library waits between
		// retries, each wait longer than the one before.
		for (int attempt = 0; ; attempt++) {
			long total = contentLength(body);
			lastPercent = -1;
			try {
				call = CLIENT.newCall(new Request.Builder().url(serverUrl).post(new CountingBody(body, total)).build());
				if (cancelled) {
					call.cancel();
				}
				try (Response response = call.execute()) {
					ServerResponse serverResponse = new ServerResponse(response.code());
					end(response.code() < 400 ? Outcome.COMPLETED : Outcome.ERROR, total, serverResponse, null);
				}
				return;
			} catch (final IOException e) {
				if (cancelled) {
					end(Outcome.CANCELLED, total, null, null);
					return;
				} else if (attempt >= maxRetries) {
					end(Outcome.ERROR, total, null, e);
					return;
				}
			}
		}
	}

	private enum Outcome {
		COMPLETED, ERROR, CANCELLED
	}

	private void end(final Outcome outcome, long total, final ServerResponse serverResponse, final Exception exception) {
		UploadService.ended(uploadId);
		final UploadInfo info = new UploadInfo(outcome == Outcome.COMPLETED ? total : 0, total);
		UploadNotificationStatusConfig status = null;
		if (notificationConfig != null && outcome != Outcome.CANCELLED) {
			status = outcome == Outcome.COMPLETED ? notificationConfig.getCompleted() : notificationConfig.getError();
		}
		notify(status, -1);
		if (delegate != null) {
			mainHandler.post(() -> {
				if (outcome == Outcome.COMPLETED) {
					delegate.onCompleted(context, info, serverResponse);
				} else if (outcome == Outcome.ERROR) {
					delegate.onError(context, info, serverResponse, exception);
				} else {
					delegate.onCancelled(context, info);
				}
			});
		}
	}

	private void progress(long sent, long total) {
		final UploadInfo info = new UploadInfo(sent, total);
		int percent = info.getProgressPercent();
		if (percent == lastPercent) {
			return;
		}
		lastPercent = percent;
		if (notificationConfig != null) {
			notify(notificationConfig.getProgress(), percent);
		}
		if (delegate != null) {
			mainHandler.post(() -> delegate.onProgress(context, info));
		}
	}

	/**
	 * Shows the status in the upload's notification, with a progress bar when percent is 0 or
	 * more; a null status removes the notification.
	 */
	private void notify(UploadNotificationStatusConfig status, int percent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null || notificationConfig == null) {
			return;
		}
		if (status == null) {
			manager.cancel(uploadId.hashCode());
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Uploads", NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setContentTitle(status.title)
				.setContentText(status.message)
				.setOngoing(percent >= 0)
				.setOnlyAlertOnce(true)
				.setSmallIcon(percent >= 0 ? android.R.drawable.stat_sys_upload : android.R.drawable.stat_sys_upload_done);
		if (percent >= 0) {
			notification.setProgress(100, percent, false);
		}
		manager.notify(uploadId.hashCode(), notification.build());
	}

	private static MediaType guessType(File file) {
		String name = file.getName();
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return MediaType.parse(type != null ? type : "application/octet-stream");
	}

	private static long contentLength(RequestBody body) {
		try {
			return body.contentLength();
		} catch (IOException e) {
			return -1;
		}
	}

	/** Passes the body on and reports each chunk written. */
	private final class CountingBody extends RequestBody {
		private final RequestBody body;
		private final long total;

		CountingBody(RequestBody body, long total) {
			this.body = body;
			this.total = total;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() {
			return total;
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
				private long sent;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					sent += byteCount;
					progress(sent, total);
				}
			});
			body.writeTo(counting);
			counting.flush();
		}
	}
}
