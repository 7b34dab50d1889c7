// Stand-in for ExoPlayer's DashMediaSource: a DASH stream, handed to android.media.MediaPlayer (which reports an error for what it can't play).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends BaseMediaSource {
	private DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
		super(uri, dataSourceFactory);
	}

	public static final class Factory {
		private final DataSource.Factory dataSourceFactory;

		public Factory(DataSource.Factory dataSourceFactory) {
			this.dataSourceFactory = dataSourceFactory;
		}

		public DashMediaSource createMediaSource(Uri uri) {
			return new DashMediaSource(uri, dataSourceFactory);
		}
	}
}
