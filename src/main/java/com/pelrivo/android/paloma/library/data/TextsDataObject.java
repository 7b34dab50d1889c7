/*
 * Wraps a generic data record of text content, copying the JSON payload's short fields t and s
 * into the name and description values read by getTitle and getDescription.
 */
package com.pelrivo.android.paloma.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TextsDataObject extends BaseDataObject {
    private static final String TAG = TextsDataObject.class.getSimpleName();

    public TextsDataObject(BaseDataObject data) {
        super(data.getId(), data.getParent(), data.getChildren(), data.getValues());

        String payload = getValue(DataConstants.DATAKEY_GENERAL);
        if (StringUtils.isNotEmpty(payload)) {
            try {
                JSONObject jsonObject = new JSONObject(payload);

                // check fields
                if (jsonObject.has("t"))
                    addValue("name", jsonObject.getString("t"));
                if (jsonObject.has("s"))
                    addValue("description", jsonObject.getString("s"));

            } catch (JSONException e) {
                // A malformed payload only logs a warning, and the object keeps just the values
                // copied from the source record.
                Log.w(TAG, "can't convert: " + payload);
            }
        }
    }

    public String getTitle() {
        return getValue("name");
    }

    public String getDescription() {
        return getValue("description");
    }

    @Override
    public String toString() {
        // Joins the two fields as title: description.
        return getTitle() + ": " + getDescription();
    }
}
