/*
 * Gson fills one playlist entry from the playlist-by-date JSON. Entries sort by s, largest first,
 * and getValues copies every field into a string map keyed by its JSON name.
 */
package com.pelrivo.android.paloma.library.server.response;

import java.util.HashMap;
import java.util.Map;

public class PlaylistDataResponse implements Comparable 
{
	// field names match the JSON keys
	String i;
    long v;
    long s;
    String st;
    String k1;
    String k2;
    String tid;
    
	@Override
	public int compareTo(Object compareVal) {
		
		if(compareVal instanceof PlaylistDataResponse) {
			PlaylistDataResponse response = (PlaylistDataResponse)compareVal;
			if(response.getS() > this.getS())
				return 1;
			if(response.getS() < this.getS())
				return -1;
		}
		
		return 0;
	}  
	
	public String getI() {
		return i;
	}

	public String getK1() {
		return k1;
	}

	public String getK2() {
		return k2;
	}

	public long getS() {
		return s;
	}

	public String getSt() {
		return st;
	}

	public String getTid() {
		return tid;
	}

	public long getV() {
		return v;
	}

	/**
	 * Builds a new HashMap on each call; the longs become decimal strings, and missing string
	 * fields stay null values.
	 */
	public Map<String, String> getValues() {
		Map<String, String> map = new HashMap<>();
		map.put("i", i); 
		map.put("v", String.valueOf(v));
		map.put("s", String.valueOf(s));
		map.put("k1", k1);
		map.put("k2", k2);
		map.put("st", st);
		map.put("tid", tid);
		
		return map;
	}
}
