// Stand-in for ExoPlayer's BaseMediaSource: holds the URI and data source factory of a media source.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public abstract class BaseMediaSource implements MediaSource {
	private final Uri uri;
	private final DataSource.Factory dataSourceFactory;

	protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
		this.uri = uri;
		this.dataSourceFactory = dataSourceFactory;
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	public DataSource.Factory getDataSourceFactory() {
		return dataSourceFactory;
	}

	/** Makes the media sources of one kind over one data source factory. */
	public static class Factory {
		private final DataSource.Factory dataSourceFactory;

		public Factory(DataSource.Factory dataSourceFactory) {
			this.dataSourceFactory = dataSourceFactory;
		}

		public MediaSource createMediaSource(Uri uri) {
			return new BaseMediaSource(uri, dataSourceFactory) {
			};
		}
	}
}
