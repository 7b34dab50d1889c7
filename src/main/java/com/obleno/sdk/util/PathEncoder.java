package com.obleno.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns a path or URL into one file name; the same path always gives the same name.
 */
public final class PathEncoder {

	private PathEncoder() {
	}

	public static String encode(String remotePath) {
		try {
			return URLEncoder.encode(remotePath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
