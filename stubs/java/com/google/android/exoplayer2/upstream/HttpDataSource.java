// Stand-in for ExoPlayer's HttpDataSource: an HTTP source, its factory and its error.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {
	interface Factory extends DataSource.Factory {
	}

	/** An HTTP failure while opening or reading the media. */
	class HttpDataSourceException extends IOException {
		public static final int TYPE_OPEN = 1;
		public static final int TYPE_READ = 2;

		/** TYPE_OPEN or TYPE_READ. */
		public final int type;

		public HttpDataSourceException(IOException cause, int type) {
			super(cause);
			this.type = type;
		}
	}
}
