// Stand-in for saschpe's ExoPlayer ICY extension IcyHttpDataSourceFactory: makes IcyHttpDataSources over one OkHttp client.
package saschpe.exoplayer2.ext.icy;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.OkHttpClient;

/**
 * Builder gathers the client, user agent and two listeners; build copies them into the factory,
 * whose createDataSource gives each new IcyHttpDataSource those same four values.
 */
public class IcyHttpDataSourceFactory implements HttpDataSource.Factory {
	private final OkHttpClient client;
	private final String userAgent;
	private final IcyHttpDataSource.IcyHeadersListener icyHeadersListener;
	private final IcyHttpDataSource.IcyMetadataListener icyMetadataListener;

	protected IcyHttpDataSourceFactory(Builder builder) {
		client = builder.client;
		userAgent = builder.userAgent;
		icyHeadersListener = builder.icyHeadersListener;
		icyMetadataListener = builder.icyMetadataListener;
	}

	@Override
	public IcyHttpDataSource createDataSource() {
		return new IcyHttpDataSource(client, userAgent, icyHeadersListener, icyMetadataListener);
	}

	public static class Builder {
		private final OkHttpClient client;
		private String userAgent;
		private IcyHttpDataSource.IcyHeadersListener icyHeadersListener;
		private IcyHttpDataSource.IcyMetadataListener icyMetadataListener;

		public Builder(OkHttpClient client) {
			this.client = client;
		}

		public Builder setUserAgent(String userAgent) {
			this.userAgent = userAgent;
			return this;
		}

		public Builder setIcyHeadersListener(IcyHttpDataSource.IcyHeadersListener icyHeadersListener) {
			this.icyHeadersListener = icyHeadersListener;
			return this;
		}

		public Builder setIcyMetadataChangeListener(IcyHttpDataSource.IcyMetadataListener icyMetadataListener) {
			this.icyMetadataListener = icyMetadataListener;
			return this;
		}

		public IcyHttpDataSourceFactory build() {
			return new IcyHttpDataSourceFactory(this);
		}
	}
}
