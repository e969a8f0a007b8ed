package com.my.mcsocial;

import android.util.Log;

/**
 * Log lines under the tag "MCSocial". Messages with arguments are formatted with String.format;
 * verbose lines are written only while debug is on (MCSConfig.setDebug).
 */
class MCSLog {
	private static final String TAG = "MCSocial";

	private static String format(String message, Object... args) {
		return args.length > 0 ? String.format(message, args) : message;
	}

	static void v(String message, Object... args) {
		if (MCSConfig.instance().isDebug()) {
			Log.v(TAG, format(message, args));
		}
	}

	static void i(String message, Object... args) {
		Log.i(TAG, format(message, args));
	}

	static void w(String message, Object... args) {
		Log.w(TAG, format(message, args));
	}

	static void error(String message) {
		Log.e(TAG, message);
	}

	static void error(String message, Exception e) {
		Log.e(TAG, message, e);
	}
}
