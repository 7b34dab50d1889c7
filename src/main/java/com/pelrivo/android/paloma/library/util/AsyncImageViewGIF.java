package com.pelrivo.android.paloma.library.util;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.pelrivo.android.library.widget.AsyncImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * An AsyncImageView that can also play an animated GIF. The still image set by setImageURL shows
 * until the GIF is loaded; before Android 9 (no animated image decoder) the still image stays.
 */
public class AsyncImageViewGIF extends AsyncImageView {

	private static final String TAG = AsyncImageViewGIF.class.getSimpleName();

	/** The GIF this view shows or loads, so that a late answer for an earlier URL is dropped. */
	private volatile String gifURL;

	public AsyncImageViewGIF(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageURL(String url) {
		gifURL = null;
		super.setImageURL(url);
	}

	/**
	 * Loads the GIF in the background and plays it in place of the still image.
	 */
	public void setGIFURL(final String url) {
		gifURL = url;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					try (InputStream in = connection.getInputStream()) {
						byte[] buffer = new byte[8192];
						for (int read; (read = in.read(buffer)) > 0; )
							bytes.write(buffer, 0, read);
					} finally {
						connection.disconnect();
					}
					final Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes.toByteArray())));
					post(new Runnable() {
						@Override
						public void run() {
							if (!url.equals(gifURL))
								return;
							// a still image still loading must not replace the GIF
							Picasso.with(getContext()).cancelRequest(AsyncImageViewGIF.this);
							setImageDrawable(gif);
							if (gif instanceof AnimatedImageDrawable)
								((AnimatedImageDrawable) gif).start();
						}
					});
				} catch (Exception e) {
					Log.w(TAG, "can't load GIF " + url + ": " + e);
				}
			}
		}).start();
	}
}
