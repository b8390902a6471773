/*
 * Sends error and warning messages to the Android log, putting the fixed tag in place of a null
 * tag so Log never gets one.
 */
package com.peldevo.pad.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; a null tag or message is logged under a fixed tag / as "null".
 */
public final class LogUtil {
	private static final String TAG = "peldevo";

	public static void error(String tag, String msg) {
		Log.e(tag == null ? TAG : tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag == null ? TAG : tag, String.valueOf(msg));
	}

	private LogUtil() {
	}
}
