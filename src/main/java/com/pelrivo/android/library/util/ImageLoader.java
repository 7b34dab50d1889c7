package com.pelrivo.android.library.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

/**
 * Downloads an image (its name is its URL) into the app's image cache; run it on a thread of its
 * own. The listener hears exactly once, on that thread.
 */
public class ImageLoader implements Runnable {
	private static final String TAG = ImageLoader.class.getSimpleName();
	private static final OkHttpClient httpClient = new OkHttpClient();

	public interface OnImageLoadedListener {
		void onImageLoaded(String name);

		void onImageLoadError(String name);
	}

	private final Context context;
	private final String imageName;
	private final boolean reload;
	private final OnImageLoadedListener listener;

	/**
	 * @param reload false: an image that is cached already is not fetched again
	 */
	public ImageLoader(Context context, String imageName, boolean reload, OnImageLoadedListener listener) {
		this.context = context.getApplicationContext();
		this.imageName = imageName;
		this.reload = reload;
		this.listener = listener;
	}

	/**
	 * @return the cache file of the image; never null, also for a blank name (that file never
	 *         exists)
	 */
	public static File getFile(Context context, String imageName) {
		File dir = new File(context.getCacheDir(), "images");
		String fileName = StringUtils.isBlank(imageName) ? "_blank" : imageName.replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(dir, fileName);
	}

	@Override
	public void run() {
		File file = getFile(context, imageName);
		if (file.exists() && !reload) {
			listener.onImageLoaded(imageName);
			return;
		}
		File part = new File(file.getPath() + ".part");
		try (Response response = httpClient.newCall(new Request.Builder().url(imageName).build()).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(part)) {
				out.write(response.body().bytes());
			}
			if (!part.renameTo(file)) {
				throw new IOException("can't write " + file);
			}
		} catch (IOException | IllegalArgumentException e) {
			Log.w(TAG, "can't load image " + imageName + ": " + e);
			part.delete();
			listener.onImageLoadError(imageName);
			return;
		}
		listener.onImageLoaded(imageName);
	}
}
