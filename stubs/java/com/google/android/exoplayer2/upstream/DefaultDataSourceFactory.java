// Stand-in for ExoPlayer's DefaultDataSourceFactory: http(s) URIs go to the HTTP source factory; files, content and assets need no headers.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets only http and https URIs reach the base factory's sources. The context and listener go
 * unused here, unlike ExoPlayer's, which uses both.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
	private final DataSource.Factory baseDataSourceFactory;

	public DefaultDataSourceFactory(Context context, String userAgent) {
		this(context, null, new DefaultHttpDataSourceFactory(userAgent));
	}

	public DefaultDataSourceFactory(Context context, @Nullable TransferListener listener,
			DataSource.Factory baseDataSourceFactory) {
		this.baseDataSourceFactory = baseDataSourceFactory;
	}

	@Override
	public DataSource createDataSource() {
		final DataSource base = baseDataSourceFactory.createDataSource();
		return new DataSource() {
			private boolean opened;

			@Override
			public Map<String, String> open(Uri uri) throws IOException {
				String scheme = uri.getScheme();
				opened = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
				return opened ? base.open(uri) : new HashMap<String, String>();
			}

			@Override
			public void close() {
				if (opened) {
					opened = false;
					base.close();
				}
			}
		};
	}
}
