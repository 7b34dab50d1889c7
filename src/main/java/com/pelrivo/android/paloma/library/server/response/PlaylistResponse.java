/*
 * Gson parses the body of the playlist-by-date call into this, and the caller's Callback receives
 * it; getData returns null when the JSON has no data key.
 */
package com.pelrivo.android.paloma.library.server.response;

import java.util.List;

public class PlaylistResponse
{ 
	private String typ;
	private String subtyp;
	private String ver;
	private String minver;
	private int eof;
	private List<PlaylistDataResponse> data;
	
	
	public List<PlaylistDataResponse> getData() {
		return data;
	}
	public int getEof() {
		return eof;
	}
	public String getMinver() {
		return minver;
	}	
	public String getSubtyp() {
		return subtyp;
	}
	public String getTyp() {
		return typ;
	}
	public String getVer() {
		return ver;
	}	
}
