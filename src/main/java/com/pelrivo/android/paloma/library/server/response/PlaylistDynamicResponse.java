/*
 * Gson fills these four fields from JSON; toString returns only tid, which is null when the key
 * was missing.
 */
package com.pelrivo.android.paloma.library.server.response;

public class PlaylistDynamicResponse 
{ 
	int in_future;
	String st;
	String tid; 
	int cover;

	public int getCover() {
		return cover;
	}

	public int getInFuture() {
		return in_future;
	}

	public String getSt() {
		return st;
	}

	public String getTid() {
		return tid;
	}

	@Override
	public String toString() {
		return tid;
	}
}
