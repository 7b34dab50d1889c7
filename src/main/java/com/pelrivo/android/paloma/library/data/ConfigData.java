/*
 * Reads config values by key from the data manager, taking the entry's k2 value with a string
 * resource as fallback.
 */
package com.pelrivo.android.paloma.library.data;

import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;

public class ConfigData {

    public static String getConfigDataFor(String key, int fallbackId) {
        String result = "";

        // get config data
        ConfigDataObject data = Application.getDataManager().getSingleData(DataConstants.DATAKEY_CONFIG, key, null, ConfigDataObject.class);

        result = DataHelper.getDataValueWithFallbackFromResource(Application.getInstance(), data, "k2", fallbackId);

        return result;
    }

    public static boolean isMandatory(String key) {
        String result = getConfigDataFor(key, R.string.fallback_zero);
        // Any value other than exactly 0 means mandatory, so 1 and the empty string both return
        // true.
        return !"0".equals(result);
    }
}
