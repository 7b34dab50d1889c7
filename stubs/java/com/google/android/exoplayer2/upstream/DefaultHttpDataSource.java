// Stand-in for ExoPlayer's DefaultHttpDataSource: an HTTP source that sends the User-Agent.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class DefaultHttpDataSource implements HttpDataSource {
	public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
	public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;

	private final String userAgent;

	public DefaultHttpDataSource(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public Map<String, String> open(Uri uri) {
		Map<String, String> headers = new HashMap<>();
		if (userAgent != null) {
			headers.put("User-Agent", userAgent);
		}
		return headers;
	}

	@Override
	public void close() {
	}
}
