package ru.pelraro.mrgservice;

import android.util.Log;

class MRGSLog {
	private static final String TAG = "MRGService";

	/**
	 * Logs the method that calls it.
	 */
	static void function() {
		function(false);
	}

	/**
	 * Logs the method that calls it; an important call at info level, others as verbose.
	 */
	static void function(boolean important) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		int at = 0;
		while (at < stack.length - 1 && !stack[at].getClassName().equals(MRGSLog.class.getName())) {
			at++;
		}
		while (at < stack.length - 1 && stack[at].getClassName().equals(MRGSLog.class.getName())) {
			at++;
		}
		String caller = stack[at].getClassName().substring(stack[at].getClassName().lastIndexOf('.') + 1) + "."
				+ stack[at].getMethodName();
		if (important) {
			Log.i(TAG, caller);
		} else {
			Log.v(TAG, caller);
		}
	}

	static void v(String message) {
		Log.v(TAG, message);
	}

	static void error(String message) {
		Log.e(TAG, message);
	}

	static void error(String message, Exception e) {
		Log.e(TAG, message, e);
	}
}
