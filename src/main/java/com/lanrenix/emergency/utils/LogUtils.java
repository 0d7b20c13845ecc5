/*
 * Writes error messages to the Android log under one shared tag.
 */
package com.lanrenix.emergency.utils;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "Emergency";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
