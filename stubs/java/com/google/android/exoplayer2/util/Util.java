// Stand-in for ExoPlayer's Util: tells the content type from a file name.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {
	private Util() {
	}

	/**
	 * Returns C.TYPE_DASH for ".mpd", C.TYPE_SS for ".ism" or ".isml", C.TYPE_HLS for ".m3u8" and
	 * C.TYPE_OTHER for anything else.
	 */
	@C.ContentType
	public static int inferContentType(String fileName) {
		String name = fileName.toLowerCase(Locale.US);
		if (name.endsWith(".mpd")) {
			return C.TYPE_DASH;
		} else if (name.endsWith(".ism") || name.endsWith(".isml")) {
			return C.TYPE_SS;
		} else if (name.endsWith(".m3u8")) {
			return C.TYPE_HLS;
		}
		return C.TYPE_OTHER;
	}
}
