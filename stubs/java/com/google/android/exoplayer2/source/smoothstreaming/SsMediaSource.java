// Stand-in for ExoPlayer's SsMediaSource: a SmoothStreaming stream, handed to android.media.MediaPlayer (which reports an error for what it can't play).
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends BaseMediaSource {
	private SsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
		super(uri, dataSourceFactory);
	}

	public static final class Factory {
		private final DataSource.Factory dataSourceFactory;

		public Factory(DataSource.Factory dataSourceFactory) {
			this.dataSourceFactory = dataSourceFactory;
		}

		public SsMediaSource createMediaSource(Uri uri) {
			return new SsMediaSource(uri, dataSourceFactory);
		}
	}
}
