// Stand-in for the Adobe AIR runtime (host program): an extension context. The host stand-in prints what
// is dispatched to ActionScript.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

public abstract class FREContext {
	/** Where status events go; the host stand-in sets it. */
	public interface EventSink {
		void onStatusEvent(String code, String level);
	}

	private static EventSink sSink;

	public static void setEventSink(EventSink sink) {
		sSink = sink;
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	public void dispatchStatusEventAsync(String code, String level) {
		if (sSink != null) {
			sSink.onStatusEvent(code, level);
		}
	}
}
