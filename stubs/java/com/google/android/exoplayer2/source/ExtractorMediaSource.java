// Stand-in for ExoPlayer's ExtractorMediaSource: a progressive stream or file (MP3, AAC, MP4 ...).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource extends BaseMediaSource {
	private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
		super(uri, dataSourceFactory);
	}

	public static final class Factory {
		private final DataSource.Factory dataSourceFactory;

		public Factory(DataSource.Factory dataSourceFactory) {
			this.dataSourceFactory = dataSourceFactory;
		}

		/** android.media.MediaPlayer brings its own extractors, so the given ones are not used. */
		public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
			return this;
		}

		public ExtractorMediaSource createMediaSource(Uri uri) {
			return new ExtractorMediaSource(uri, dataSourceFactory);
		}
	}
}
