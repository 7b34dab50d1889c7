package com.pelrivo.android.paloma.library.util;

import android.media.MediaMetadataRetriever;

public class MP3Helper {
	
	private static final String TAG = "MP3Helper";
	
	public static int getDuration(String pathname) {
		if (pathname == null || pathname.isEmpty()) 
			return 0;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(pathname);
		// Duration in whole seconds, truncated, e.g. 2999 ms gives 2. A null or empty path gives
		// 0.
		return (int) (Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000L);
	}
}
