/*
 * Debug lines go out under one fixed tag and error lines under the caller's tag; a null message
 * logs as "null".
 */
package com.lorrefen.utils;

import android.util.Log;

/**
 * The app's log lines, to android.util.Log.
 */
public class LogUtil {
	private static final String TAG = "zhogtj";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
