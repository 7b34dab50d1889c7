/*
 * Wraps a generic data record as a playlist entry and exposes its string values through typed
 * getters. One constructor unpacks a JSON string stored under "data" into flat values. The other
 * builds the entry from a server response and marks it as favourite when a matching entry appears
 * in a given list. Equality compares only the "tid" value, and the favourite lookup depends on
 * that. Favourite state is kept as the string "1" or "0" under "is_favourite".
 */
package com.pelrivo.android.paloma.library.playlist.data;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.server.response.PlaylistDataResponse;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistDataObject extends BaseDataObject {
	private static final String TAG = PlaylistDataObject.class.getSimpleName();

	public PlaylistDataObject(BaseDataObject bdo) {
		super(bdo.getId(), bdo.getParent(), bdo.getChildren(), bdo.getValues());
		
		final String data = getValue("data");
		if (StringUtils.isNotEmpty(data)){
			try {
				final JSONObject jsonObj = new JSONObject(data);
				
				// Keys are copied under their JSON names, except "s", which is stored as "sort",
				// and "in_future", which is stored as "isInFuture". A missing "in_future" defaults
				// to "0".
				if (jsonObj.has("tid")) this.addValue("tid", jsonObj.getString("tid"));
				if (jsonObj.has("st"))  this.addValue("st",  jsonObj.getString("st"));
				if (jsonObj.has("cover"))  this.addValue("cover",  jsonObj.getString("cover"));
				if (jsonObj.has("s"))  this.addValue("sort",  jsonObj.getString("s"));
				if (jsonObj.has("in_future"))  this.addValue("isInFuture",  jsonObj.getString("in_future"));
				else addValue("isInFuture", "0");
			} 
			catch (JSONException e) {
				// On malformed JSON none of these values are added, not even the "isInFuture"
				// default.
				e.printStackTrace();
				Log.w(TAG, "can't convert: "+data);
			}
		}
	}
	
	public PlaylistDataObject(PlaylistDataResponse dr, List<PlaylistDataObject> favouriteItems) {
		super(dr.getI(), null, null, dr.getValues());
		
		// contains relies on equals, so this entry counts as favourite when any list entry has the
		// same "tid" value.
		boolean isFavourite = favouriteItems.contains(this);
		this.addValue("is_favourite", isFavourite ? "1" : "0");
	}
	
	@Override
	public boolean equals(Object obj) {
		if (null != obj && obj instanceof PlaylistDataObject){
			final PlaylistDataObject data = (PlaylistDataObject)obj;
			return this.getTitleId().equals(data.getTitleId());
		}
		return false;
	}
	
	public String getArtist(){
		return getValue("k1");
	}
	
	public String getCoverUrl(Context cxt){
		String url = DataHelper.getSingleData(Application.getDataManager().getData("config", "coverUrl", null, ConfigDataObject.class), "k2", "");
		
		// replace param with title id and width
		url = url.replace("{para}", "tid="+getTitleId()+"&w=320");
        return url;
	}
	
	public String getStart(){
		return getValue("st");
	}
	
	public String getTitle(){
		return getValue("k2");
	}

	public String getTitleId(){ return getValue("tid");}
	public boolean hasCover() {
		return "1".equals(getValue("cover"));
	}

	public boolean isFavourite(){
		final String isFav = getValue("is_favourite");
		
		if (StringUtils.isNotEmpty(isFav) && isFav.equals("1"))
			return true;
		
		return false;
	}
	
	public boolean isInFuture (){
		return getValue("isInFuture").compareToIgnoreCase("1") == 0;
	}
	
	@Override
	public String toString() {
		return (getArtist() + " : " + getTitle());
	}
	
	public boolean toggleFavourite(){
		final String isFav = getValue("is_favourite");
		
		// Any value other than "1", including a missing one, counts as not favourite and is
		// switched to "1".
		if (StringUtils.isNotEmpty(isFav) && isFav.equals("1")){
			addValue("is_favourite", "0");
			return false;
		}
		
		addValue("is_favourite", "1");
		return true;
	}
}
