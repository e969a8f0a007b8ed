/*
 * Exposes a native extension context to the host runtime. It maps three function names to the
 * objects that implement them, and only logs when it is disposed.
 */
package com.my.android.utils.air;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class MCUtilsContext extends FREContext {

	@Override
	public void dispose() {
		Log.v("[MCUtils]", "MCUtilsContext.dispose()");
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map with fresh function objects is built on each call. The keys are the names the
		// host side calls by.
		final Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("MCTextInput_init", new MCTextInputInitFunction());
		functions.put("MCTextInput_fix", new MCFixTextInputFunction());
		functions.put("MCTextInput_getTextSize", new MCGetTextRectFunction());
		return functions;
	}

}
