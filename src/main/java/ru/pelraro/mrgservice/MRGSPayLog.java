package ru.pelraro.mrgservice;

import android.util.Log;

/**
 * The log of payments, under the tag "MRGSPay".
 */
class MRGSPayLog {
	static void log(String tag, String message) {
		Log.i("MRGSPay", tag + message);
	}
}
