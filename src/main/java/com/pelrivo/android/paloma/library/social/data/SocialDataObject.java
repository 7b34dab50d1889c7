package com.pelrivo.android.paloma.library.social.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One post of a social network (data key "socialv2"). "k1" names the network, "i1" is the post
 * time in seconds, and the JSON string under "data" holds the post's fields, which are copied out
 * into separate values.
 */
public class SocialDataObject extends BaseDataObject {

	private static final String TAG = SocialDataObject.class.getSimpleName();

	public static final String NETWORK_FACEBOOK = "facebook";
	public static final String NETWORK_TWITTER = "twitter";
	public static final String NETWORK_INSTAGRAM = "instagram";

	/**
	 * The kind of media a post carries, as the "type" field names it.
	 */
	public enum MediaType {
		Link,
		Photo,
		Video,
		Status
	}

	public SocialDataObject(BaseDataObject toClone) {
		super(toClone.getId(), toClone.getParent(), toClone.getChildren(), toClone.getValues());

		String data = getValue("data");
		if (StringUtils.isNotEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					addValue(key, json.getString(key));
				}
			} catch (JSONException e) {
				Log.w(TAG, "can't convert: " + data);
			}
		}
	}

	/**
	 * @return facebook, twitter or instagram
	 */
	public String getNetwork() {
		return getValue("k1");
	}

	public String getPostText() {
		return getValue("text");
	}

	/**
	 * @return null when the type is missing or unknown
	 */
	public MediaType getMediaType() {
		for (MediaType type : MediaType.values()) {
			if (type.name().equalsIgnoreCase(getValue("type")))
				return type;
		}
		return null;
	}

	/**
	 * @return the linked URL, or "" when the post links nothing
	 */
	public String getPostLink() {
		return StringUtils.defaultString(getValue("link"));
	}

	public String getPostLinkCaption() {
		return getValue("caption");
	}

	public String getPostLinkDescription() {
		return getValue("description");
	}

	public String getPostLinkName() {
		return getValue("name");
	}

	public String getLikes() {
		return getValue("likes");
	}

	public String getComments() {
		return getValue("comments");
	}

	/**
	 * @return date and time joined through dot_separated, or null without "i1"
	 */
	public String getDateTime() {
		if (StringUtils.isEmpty(getValue("i1")))
			return null;
		long timeStamp = Long.parseLong(getValue("i1"));
		return Application.getInstance().getApplicationContext().getString(R.string.dot_separated,
				Date.getFormattedDateFromTimeStamp(timeStamp, "dd.MM.yyyy"), Date.getFormattedDateFromTimeStamp(timeStamp, "HH:mm"));
	}

	public boolean hasMediaPic() {
		return StringUtils.isNotEmpty(getMediaPicURL());
	}

	public String getMediaPicURL() {
		return getValue("pic");
	}

	/**
	 * @return the post's own page, which a tap opens
	 */
	public String getPostUrl() {
		return getValue("url");
	}

	@Override
	public String toString() {
		return getNetwork() + ": " + getPostText();
	}
}
