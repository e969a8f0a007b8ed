/*
 * Singleton entry point whose init must run before anything uses its context. init keeps the
 * application context and reads appId and serverUrl from the root MRGService element of the asset
 * file. It then starts sending any events queued before the URL was known. A failure to open or
 * parse the file is only logged, and the screen and activity hooks just write verbose log lines.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * The library's start: init(Context) keeps the application context and reads assets/MRGService.xml
 * (<MRGService appId="..." serverUrl="..."/>). No analytics SDK is in this build: screens and
 * activity starts and stops are logged.
 */
public class MRGService {
	private static final MRGService mInstance = new MRGService();
	private Context mContext;

	public static MRGService instance() {
		return mInstance;
	}

	public void init(Context context) {
		MRGSLog.function(true);
		// The application context rather than the caller's, so a passed Activity is not kept
		// alive.
		mContext = context.getApplicationContext();
		try {
			InputStream input = mContext.getAssets().open("MRGService.xml");
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(input, null);
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "MRGService");
				MRGSApplication.instance()._appId = parser.getAttributeValue(null, "appId");
				MRGSApplication.instance()._serverUrl = parser.getAttributeValue(null, "serverUrl");
				// Without this call, events queued before the URL was read would wait until the
				// next event is added.
				MRGSTransferManager.startSending();
			} finally {
				input.close();
			}
		} catch (Exception e) {
			MRGSLog.error("Fail to read assets/MRGService.xml", e);
		}
	}

	public Context getContext() {
		return mContext;
	}

	public void sendGAScreen(String screen) {
		MRGSLog.v("Screen: " + screen);
	}

	public void onStart(Activity activity) {
		MRGSLog.v("Activity started: " + activity.getClass().getName());
	}

	public void onStop(Activity activity) {
		MRGSLog.v("Activity stopped: " + activity.getClass().getName());
	}
}
