/*
 * Entry point the AIR runtime calls: createContext ignores the requested type and always returns a
 * new MCSocialContext, while initialize and dispose only log.
 */
package com.my.mcsocial;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MCSocialExtension implements FREExtension {

	static final String LOG_TAG = "MCSocial.air";

	public FREContext createContext(String contextType) {
		Log.i(LOG_TAG, "MCSocialFactory createContext");
		return new MCSocialContext();
	}

	public void dispose() {
		Log.i(LOG_TAG, "MCSocialFactory dispose");
	}

	public void initialize() {
		Log.i(LOG_TAG, "initialize");
	}

}
