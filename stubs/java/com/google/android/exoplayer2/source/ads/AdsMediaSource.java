// Stand-in for ExoPlayer's AdsMediaSource: content with ads; no ad is ever inserted here, so the content plays as it is.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class AdsMediaSource implements MediaSource {
	private final MediaSource contentMediaSource;

	/** Builds the media sources of the ads. */
	public interface MediaSourceFactory {
		MediaSource createMediaSource(Uri uri);

		int[] getSupportedTypes();
	}

	public AdsMediaSource(MediaSource contentMediaSource, MediaSourceFactory adMediaSourceFactory,
			AdsLoader adsLoader, AdsLoader.AdViewProvider adViewProvider) {
		this.contentMediaSource = contentMediaSource;
	}

	@Override
	public Uri getUri() {
		return contentMediaSource.getUri();
	}

	@Override
	public DataSource.Factory getDataSourceFactory() {
		return contentMediaSource.getDataSourceFactory();
	}
}
