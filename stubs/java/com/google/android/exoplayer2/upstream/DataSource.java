// Stand-in for ExoPlayer's DataSource. android.media.MediaPlayer reads the media itself, so a source here gives the request headers for a URI and may follow the stream beside the player.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

public interface DataSource {
	/**
	 * Opens the source for the player that is about to read the URI.
	 *
	 * @return the request headers the player sends
	 */
	Map<String, String> open(Uri uri) throws IOException;

	/** Ends whatever open started; called when the player stops or drops the media. */
	void close();

	interface Factory {
		DataSource createDataSource();
	}
}
