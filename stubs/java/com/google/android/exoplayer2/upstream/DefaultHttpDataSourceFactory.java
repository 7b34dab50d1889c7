// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory: makes DefaultHttpDataSources with one User-Agent.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
	private final String userAgent;

	public DefaultHttpDataSourceFactory(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * The listener, time-outs and redirect flag are left to android.media.MediaPlayer, which
	 * applies its own.
	 */
	public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener, int connectTimeoutMillis,
			int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
		this(userAgent);
	}

	@Override
	public DefaultHttpDataSource createDataSource() {
		return new DefaultHttpDataSource(userAgent);
	}
}
