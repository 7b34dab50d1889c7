// Stand-in for ExoPlayer's DashMediaSource: a DASH stream, handed to android.media.MediaPlayer (which reports an error for what it can't play).
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource {
	private DashMediaSource() {
	}

	public static final class Factory extends BaseMediaSource.Factory {
		public Factory(DataSource.Factory dataSourceFactory) {
			super(dataSourceFactory);
		}
	}
}
