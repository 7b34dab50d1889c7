package com.pelrivo.android.paloma.library.social.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account of one social network (data key "socialhead"): "k1" names the network, the JSON
 * string under "data" holds the account's "name" and profile picture "pic".
 */
public class SocialHeadDataObject extends BaseDataObject {

	private static final String TAG = SocialHeadDataObject.class.getSimpleName();

	public SocialHeadDataObject(BaseDataObject toClone) {
		super(toClone.getId(), toClone.getParent(), toClone.getChildren(), toClone.getValues());

		String data = getValue("data");
		if (StringUtils.isNotEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				if (json.has("name"))
					addValue("name", json.getString("name"));
				if (json.has("pic"))
					addValue("pic", json.getString("pic"));
			} catch (JSONException e) {
				Log.w(TAG, "can't convert: " + data);
			}
		}
	}

	public String getNetwork() {
		return getValue("k1");
	}

	public String getName() {
		return getValue("name");
	}

	/**
	 * @return the picture's URL, or null when there is none (an empty URL fails in Picasso)
	 */
	public String getPicURL() {
		return StringUtils.defaultIfEmpty(getValue("pic"), null);
	}

	@Override
	public String toString() {
		return getNetwork() + ": " + getName();
	}
}
