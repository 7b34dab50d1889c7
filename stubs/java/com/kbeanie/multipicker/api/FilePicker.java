// Stand-in for kbeanie multipicker's picker base: starts the Android intent and turns its result into chosen files with thumbnails.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.kbeanie.multipicker.api.callbacks.PickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The camera writes into a file of the app's, shared through the FileProvider of authority
 * "&lt;package&gt;.multipicker" (see the manifest and res/xml/multipicker_paths.xml); content picked
 * from elsewhere is copied into the same folder. submit works on a worker thread and answers on
 * the main thread.
 */
abstract class FilePicker {
	/** setCacheLocation's value for the app's folder on external storage. */
	private static final int EXTERNAL_STORAGE_APP_DIR = 200;
	/** The longest side of a thumbnail, in pixels. */
	private static final int THUMBNAIL_SIZE = 240;

	protected final Activity activity;
	/** The callback of the subclass's kind, which deliver hands the file to. */
	PickerCallback callback;
	private final int requestCode;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int cacheLocation;

	FilePicker(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	/** 200 keeps the files in the app's folder on external storage, anything else in its cache. */
	public void setCacheLocation(int cacheLocation) {
		this.cacheLocation = cacheLocation;
	}

	/**
	 * Handles the intent that came back to onActivityResult for this picker's request code. A new
	 * picker of the same kind can take it too: the camera's output file is kept in preferences.
	 */
	public void submit(final Intent data) {
		final String output = preferences().getString(outputKey(), null);
		preferences().edit().remove(outputKey()).apply();
		new Thread(() -> {
			try {
				File file = output != null ? new File(output) : null;
				Uri picked = data != null ? data.getData() : null;
				String type = null;
				if ((file == null || file.length() == 0) && picked != null) {
					// Some camera apps ignore the output file and hand back their own content.
					type = activity.getContentResolver().getType(picked);
					file = copy(picked, type);
				}
				if (file == null || !file.isFile()) {
					throw new IOException("Nothing was chosen");
				}
				final boolean video = isVideo(type);
				final ChosenImage image = video ? null : new ChosenImage(file, imageThumbnail(file));
				final ChosenVideo chosenVideo = video ? videoOf(file) : null;
				mainHandler.post(() -> deliver(image, chosenVideo));
			} catch (IOException | RuntimeException e) {
				final String message = e.getMessage();
				mainHandler.post(() -> {
					if (callback != null) {
						callback.onError(message);
					}
				});
			}
		}).start();
	}

	/** Whether the file of this MIME type (null for the camera's own file) is a video. */
	abstract boolean isVideo(String type);

	/** Hands the chosen image or video to the callback, on the main thread. */
	abstract void deliver(ChosenImage image, ChosenVideo video);


	/** Starts the camera app with an action such as MediaStore.ACTION_IMAGE_CAPTURE. */
	void capture(String action, String extension) {
		File file = new File(folder(), "capture_" + System.currentTimeMillis() + extension);
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".multipicker", file);
		Intent intent = new Intent(action)
				.putExtra(MediaStore.EXTRA_OUTPUT, uri)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setClipData(ClipData.newRawUri("", uri));
		preferences().edit().putString(outputKey(), file.getPath()).apply();
		activity.startActivityForResult(intent, requestCode);
	}

	/** Lets the user pick openable content of the given MIME types. */
	void choose(String... mimeTypes) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
				.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*")
				.addCategory(Intent.CATEGORY_OPENABLE)
				.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
		activity.startActivityForResult(intent, requestCode);
	}

	private File folder() {
		File base = cacheLocation == EXTERNAL_STORAGE_APP_DIR ? activity.getExternalFilesDir(null) : null;
		File folder = new File(base != null ? base : activity.getCacheDir(), "multipicker");
		folder.mkdirs();
		return folder;
	}

	private File copy(Uri uri, String type) throws IOException {
		String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
		File file = new File(folder(), "picked_" + System.currentTimeMillis() + (extension != null ? "." + extension : ""));
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			if (in == null) {
				throw new IOException("Can't read " + uri);
			}
			byte[] buffer = new byte[16 * 1024];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
		return file;
	}

	private String imageThumbnail(File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
			options.inSampleSize *= 2;
		}
		return saveThumbnail(file, BitmapFactory.decodeFile(file.getPath(), options));
	}

	private ChosenVideo videoOf(File file) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getPath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			Bitmap frame = retriever.getFrameAtTime();
			if (frame != null) {
				float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(frame.getWidth(), frame.getHeight()));
				frame = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
						Math.max(1, Math.round(frame.getHeight() * scale)), true);
			}
			return new ChosenVideo(file, saveThumbnail(file, frame), duration != null ? Long.parseLong(duration) : 0);
		} finally {
			retriever.release();
		}
	}

	/**
	 * Writes the bitmap as the file's small JPEG thumbnail and returns its path; with no bitmap the
	 * path names a file that doesn't exist.
	 */
	private String saveThumbnail(File file, Bitmap bitmap) throws IOException {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		File thumbnail = new File(file.getParentFile(), "thumb_small_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
		if (bitmap != null) {
			try (OutputStream out = new FileOutputStream(thumbnail)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			}
		}
		return thumbnail.getPath();
	}

	private SharedPreferences preferences() {
		return activity.getSharedPreferences("multipicker", Context.MODE_PRIVATE);
	}

	private String outputKey() {
		return "output_" + requestCode;
	}
}
