/*
 * Wraps a generic data record and copies the extern, url and pic fields from its JSON payload,
 * stored under the data key, into plain values that the getters read.
 */
package com.pelrivo.android.paloma.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionDataObject extends BaseDataObject {
    private static final String TAG = ActionDataObject.class.getSimpleName();

    public ActionDataObject(BaseDataObject data) {
        super(data.getId(), data.getParent(), data.getChildren(), data.getValues());

        String payload = getValue(DataConstants.DATAKEY_GENERAL);
        if (StringUtils.isNotEmpty(payload)) {
            try {
                JSONObject jsonObject = new JSONObject(payload);

                // check fields
                if (jsonObject.has("extern"))
                    addValue("extern", jsonObject.getString("extern"));
                if (jsonObject.has("url"))
                    addValue("url", jsonObject.getString("url"));
                if (jsonObject.has("pic"))
                    addValue("pic", jsonObject.getString("pic"));

            } catch (JSONException e) {
                // A malformed payload only logs a warning, and the object keeps just the values
                // copied from the source record.
                Log.w(TAG, "can't convert: " + payload);
            }
        }
    }

    public Boolean getExternal() {
        Boolean result = true;

        String externValue = getValue("extern");
        // Anything other than 0, compared ignoring case, counts as external, so 1 or yes give
        // true.
        result = !externValue.equalsIgnoreCase("0");

        return result;
    }

    public String getImage() {
        return getValue("pic");
    }

    public String getURL() {
        return getValue("url");
    }

    @Override
    public String toString() {
        return getURL() + ": " + getImage();
    }
}
