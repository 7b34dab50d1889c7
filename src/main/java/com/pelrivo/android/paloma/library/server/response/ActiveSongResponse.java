/*
 * Gson fills this from the getSong JSON; each getter returns one field unchanged, null or 0 when
 * the key is absent.
 */
package com.pelrivo.android.paloma.library.server.response;

public class ActiveSongResponse
{
    // field names match the JSON keys
    private String a;
    private String c;
    private long dt;
    private String t;
		
	
	public String getArtist() {
		return a;
	}
	public String getCover() {
		return c;
	}
	public long getTime() {
		return dt;
	}
	public String getTitle() {
		return t;
	}
}
