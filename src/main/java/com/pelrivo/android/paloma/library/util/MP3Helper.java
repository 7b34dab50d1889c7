/*
 * Reads an audio file's duration from its metadata and returns it as whole seconds.
 */
package com.pelrivo.android.paloma.library.util;

import android.media.MediaMetadataRetriever;

public class MP3Helper {
	
	private static final String TAG = "MP3Helper";
	
	/**
	 * A null or empty path, or missing duration metadata, gives 0. Milliseconds are truncated, so
	 * "125900" gives 125. Exceptions from setDataSource or parseLong propagate, though the
	 * retriever is still released.
	 */
	public static int getDuration(String pathname) {
		if (pathname == null || pathname.isEmpty()) 
			return 0;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(pathname);
			String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duration == null)
				return 0;
			return (int) (Long.parseLong(duration) / 1000L);
		} finally {
			try {
				mmr.release();
			} catch (Exception e) {
			}
		}
	}
}
