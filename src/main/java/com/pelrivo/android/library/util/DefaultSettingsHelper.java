package com.pelrivo.android.library.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Seeds the settings from an asset properties file: each key that is not stored yet gets its
 * default, stored as a boolean ("true"/"false"), an int (a number) or else a string. Values the
 * user has set stay.
 */
public class DefaultSettingsHelper {
	private static final String TAG = DefaultSettingsHelper.class.getSimpleName();

	public static void checkDefaultSettings(Context context, String assetFileName) {
		Properties defaults = new Properties();
		try (InputStream in = context.getAssets().open(assetFileName)) {
			defaults.load(in);
		} catch (IOException e) {
			Log.w(TAG, "can't read default settings from " + assetFileName, e);
			return;
		}
		for (String key : defaults.stringPropertyNames()) {
			if (SettingsHelper.contains(context, key)) {
				continue;
			}
			String value = defaults.getProperty(key).trim();
			if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
				SettingsHelper.set(context, key, Boolean.parseBoolean(value));
			} else if (value.matches("-?\\d+")) {
				SettingsHelper.set(context, key, Integer.parseInt(value));
			} else {
				SettingsHelper.set(context, key, value);
			}
		}
	}
}
