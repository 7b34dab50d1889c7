package com.pelrivo.android.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in its default shared preferences.
 */
public class SettingsHelper {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * @return the stored string, or null when there is none
	 */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	/**
	 * @return the stored flag, or false when there is none
	 */
	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	/**
	 * @return the stored number, or 0 when there is none
	 */
	public static int getInteger(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static int getInteger(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static void set(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void set(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void set(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static boolean contains(Context context, String key) {
		return prefs(context).contains(key);
	}
}
