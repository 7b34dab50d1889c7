/*
 * Wraps a generic data object for one event and, when built, unpacks its JSON "data" string into
 * the flat values "t", "d", "img" and "url", so each getter is a plain getValue lookup. The "sort"
 * value is read as a timestamp and turned into a display date and time. EventsProcessor creates
 * these wrappers, and the list item and detail fragment read them.
 */
package com.pelrivo.android.paloma.library.events.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsDataObject extends BaseDataObject {

    private static final String TAG = EventsDataObject.class.getSimpleName();

    public EventsDataObject(BaseDataObject baseDataObject) {
        // Id, parent, children and values are copied first, so the addValue calls below write into
        // this object's own values.
        super(baseDataObject.getId(), baseDataObject.getParent(), baseDataObject.getChildren(), baseDataObject.getValues());
        String dataMap = getValue("data");
        // With a missing or empty "data" value nothing is parsed and the four keys stay unset.
        if (StringUtils.isNotEmpty(dataMap)) {
            try {
                final JSONObject jDataMap = new JSONObject(dataMap);
                // Each key is copied only if present; for example {"t":"Concert"} sets only "t".
                if (jDataMap.has("t")) {
                    addValue("t", jDataMap.getString("t"));
                }
                if (jDataMap.has("d")) {
                    addValue("d", jDataMap.getString("d"));
                }
                if (jDataMap.has("img")) {
                    addValue("img", jDataMap.getString("img"));
                }
                if (jDataMap.has("url")) {
                    addValue("url", jDataMap.getString("url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "can't convert: " + dataMap);
            }
        }
    }

    public String getDateTime () {
        if (StringUtils.isNotEmpty(getValue("sort"))) {
            long timeStamp = Long.parseLong(getValue("sort"));
            // The same timestamp is formatted twice, as "dd.MM.yyyy" and "HH:mm", and both parts
            // are joined through the dot_separated string resource.
            return Application.getInstance().getApplicationContext().getString(R.string.dot_separated, Date.getFormattedDateFromTimeStamp(timeStamp, "dd.MM.yyyy"), Date.getFormattedDateFromTimeStamp(timeStamp, "HH:mm"));
        } else {
            return null;
        }
    }

    public String getDetails() {
        return getValue("d");
    }

    public String getImageUrl () {
        return getValue("img");
    }

    public String getShareUrl () {
        return getValue("url");
    }

    public String getTitle() {
        return getValue("t");
    }

    /**
     * Anything that shows the object as text shows its title.
     */
    @Override
    public String toString() {
        return getTitle();
    }

}
