/*
 * Wraps the default SharedPreferences with typed getters and setters. Every instance reads the
 * same file because the application context is used. Lists are stored as one comma-joined string
 * and split again on read.
 */
package com.pelrivo.android.paloma.library.podcast;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the app's default shared preferences. Lists are kept as one string of their
 * values joined by commas.
 */
public class ZPreferences {

    private static final String LIST_SEPARATOR = ",";

    private final SharedPreferences preferences;

    public ZPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static ZPreferences with(Context context) {
        return new ZPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * An absent key gives an empty string.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * An absent key gives an empty list.
     */
    public List<Integer> getListInt(String key) {
        List<Integer> list = new ArrayList<>();
        for (String value : getList(key)) {
            // A stored item that is not a whole number makes parseInt throw NumberFormatException,
            // so the whole read fails.
            list.add(Integer.parseInt(value));
        }
        return list;
    }

    public List<Boolean> getListBoolean(String key) {
        List<Boolean> list = new ArrayList<>();
        for (String value : getList(key)) {
            // parseBoolean gives true only for "true" in any letter case; any other text reads as
            // false.
            list.add(Boolean.parseBoolean(value));
        }
        return list;
    }

    public void putBoolean(String key, boolean value) {
        // apply changes the in-memory value at once and writes to disk in the background, so a get
        // right after a put already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putListInt(String key, List<Integer> list) {
        // For example, [3, 5] is stored as "3,5". An empty list is stored as an empty string,
        // which getList turns back into no items.
        putString(key, TextUtils.join(LIST_SEPARATOR, list));
    }

    public void putListBoolean(String key, List<Boolean> list) {
        putString(key, TextUtils.join(LIST_SEPARATOR, list));
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    private String[] getList(String key) {
        String joined = getString(key);
        // The empty check is needed because splitting an empty string yields one empty element,
        // which parseInt would reject.
        return joined.isEmpty() ? new String[0] : joined.split(LIST_SEPARATOR);
    }
}
