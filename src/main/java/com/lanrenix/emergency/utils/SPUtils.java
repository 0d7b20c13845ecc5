/*
 * Every read and write goes through sp, so all settings live in one private preferences file.
 * Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.lanrenix.emergency.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (login, position, reply drafts) in one SharedPreferences file.
 */
public class SPUtils {

	private static final String FILE_NAME = "emergency";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** Saves a String, Integer, Float, Long or Boolean under its own type. */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = sp(context).edit();
		// The checks run in order: Integer, Float, Long, then Boolean. Any other value is stored
		// as its toString() text, so 1.5 as a Double is saved as "1.5". A null value is saved with
		// putString null, which SharedPreferences treats as removing the key.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.apply();
	}

	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).apply();
	}

	public static void putFloat(Context context, String key, float value) {
		sp(context).edit().putFloat(key, value).apply();
	}

	/**
	 * Returns defValue when the key is absent. The tests pass null to detect a logged-out state.
	 */
	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static float getFloat(Context context, String key, float defValue) {
		return sp(context).getFloat(key, defValue);
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).apply();
	}
}
