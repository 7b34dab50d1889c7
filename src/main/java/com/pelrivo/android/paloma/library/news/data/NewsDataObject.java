/*
 * Wraps a generic data object as a news entry: the constructor hands the source's id, parent,
 * children and values to the base class, then unpacks a JSON string stored under "data" into
 * separate values. The getters read those keys back, and two of them apply formatting on the way
 * out.
 */
package com.pelrivo.android.paloma.library.news.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDataObject extends BaseDataObject {

	private static final String TAG = NewsDataObject.class.getSimpleName();

	/**
	 * Keys missing from the JSON are not added, so their getters return whatever getValue already
	 * held for them. Malformed JSON is only logged, and the object keeps the values it received
	 * from toClone.
	 */
	public NewsDataObject(BaseDataObject toClone) {
		super(toClone.getId(), toClone.getParent(), toClone.getChildren(), toClone.getValues());

		String data = getValue("data");
		if (StringUtils.isNotEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				if (json.has("t"))
					addValue("t", json.getString("t"));
				if (json.has("d"))
					addValue("d", json.getString("d"));
				if (json.has("h"))
					addValue("h", json.getString("h"));
				if (json.has("img"))
					addValue("img", json.getString("img"));
				if (json.has("url"))
					addValue("url", json.getString("url"));
				if (json.has("copyright"))
					addValue("copyright", json.getString("copyright"));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.w(TAG, "can't convert: " + data);
			}
		}
	}

	public String getTitle() {
		return getValue("t");
	}

	public String getDetails() {
		return getValue("d");
	}

	public String getLongTextForDetailPage() {
		return getValue("h");
	}

	public String getImageUrl() {
		return getValue("img");
	}

	public String getCopyright() {
		if (StringUtils.isEmpty(getValue("copyright")) || StringUtils.equalsIgnoreCase(getValue("copyright"), "false"))
			return "";
		else
			return getValue("copyright");
	}

	public String getShareUrl() {
		return getValue("url");
	}

	/**
	 * Reads i1 as a timestamp and formats it twice, once as dd.MM.yyyy and once as HH:mm, then
	 * joins the two parts through the dot_separated string resource. Returns null when i1 is
	 * empty.
	 */
	public String getDateTime() {
		String dateTimeString = null;
		if (StringUtils.isNotEmpty(getValue("i1"))) {
			long dtValue = Long.parseLong(getValue("i1"));
			dateTimeString = Application.getInstance().getApplicationContext().getString(R.string.dot_separated,
					Date.getFormattedDateFromTimeStamp(dtValue, "dd.MM.yyyy"), Date.getFormattedDateFromTimeStamp(dtValue, "HH:mm"));
		}
		return dateTimeString;
	}

	@Override
	public String toString() {
		return getTitle();
	}

}
