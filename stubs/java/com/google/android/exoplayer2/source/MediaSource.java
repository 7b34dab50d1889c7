// Stand-in for ExoPlayer's MediaSource: the media that the player prepares, a URI and the sources that open it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {
	/** The media's location, which android.media.MediaPlayer reads. */
	Uri getUri();

	/** Makes the source that gives the request headers for the URI. */
	DataSource.Factory getDataSourceFactory();
}
