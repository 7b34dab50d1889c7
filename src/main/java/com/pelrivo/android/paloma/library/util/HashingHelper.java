/*
 * Computes MD5 hex strings through a static method, next to a lazily created singleton instance
 * that holds no state.
 */
package com.pelrivo.android.paloma.library.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashingHelper {
	private static HashingHelper instance;
	
	private HashingHelper() {}
	
	public static String StringToMD5(String s) {
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			byte[] digest = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Bytes below 0x10 yield a single hex digit without padding, so the string can be
				// shorter than 32 characters.
				sb.append(Integer.toHexString(digest[i] & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable.
		return "";
	}

	public static HashingHelper getInstance() {
		if (instance == null) {
			instance = new HashingHelper();
		}
		return instance;
	}
}
