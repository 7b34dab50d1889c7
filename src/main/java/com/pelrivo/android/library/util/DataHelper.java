package com.pelrivo.android.library.util;

import android.content.Context;

import com.pelrivo.android.library.data.BaseDataObject;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Reads single values out of data objects, with fallbacks.
 */
public class DataHelper {

	/**
	 * @return the value of the first object, or defaultValue when the list is null or empty or the
	 *         value is missing
	 */
	public static String getSingleData(List<? extends BaseDataObject> data, String valueKey, String defaultValue) {
		if (data == null || data.isEmpty() || data.get(0).getValue(valueKey) == null) {
			return defaultValue;
		}
		return data.get(0).getValue(valueKey);
	}

	/**
	 * @param data may be null
	 * @return the value when it is not empty, else the string resource
	 */
	public static String getDataValueWithFallbackFromResource(Context context, BaseDataObject data, String valueKey, int fallbackResId) {
		String value = (data == null) ? null : data.getValue(valueKey);
		return StringUtils.isNotEmpty(value) ? value : context.getString(fallbackResId);
	}
}
