package com.my.mcsocial;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Settings of the library. loadFromFile reads assets/MCSocial.xml: a root element holding one
 * element per network, each handed to the ExternalSDK registered under its name.
 */
class MCSConfig {

	interface ExternalSDK {
		String getSdkName();

		/**
		 * Called with the parser on the SDK's start tag; leaves it on the matching end tag.
		 */
		void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException;
	}

	/**
	 * Reads the attributes of an SDK's empty element, the parser on its start tag; leaves the
	 * parser on its end tag.
	 */
	static Map<String, String> readAttributes(XmlPullParser parser, String sdkName)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, sdkName);
		Map<String, String> attributes = new Hashtable<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, sdkName);
		return attributes;
	}

	private static final String FILE_NAME = "MCSocial.xml";
	private static MCSConfig mInstance;

	private final Map<String, ExternalSDK> mSDKs = new Hashtable<String, ExternalSDK>();
	private volatile boolean mDebug;

	static synchronized MCSConfig instance() {
		if (mInstance == null) {
			mInstance = new MCSConfig();
		}
		return mInstance;
	}

	void registerExternalSDK(ExternalSDK sdk) {
		mSDKs.put(sdk.getSdkName(), sdk);
	}

	void setDebug(boolean debug) {
		mDebug = debug;
	}

	boolean isDebug() {
		return mDebug;
	}

	/**
	 * An element whose settings fail to read is logged and the rest of the file is still read;
	 * unknown elements are skipped.
	 */
	void loadFromFile(Context context) {
		InputStream input;
		try {
			input = context.getAssets().open(FILE_NAME);
		} catch (IOException e) {
			MCSLog.w("Config file assets/%s not found", FILE_NAME);
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, null);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					ExternalSDK sdk = mSDKs.get(parser.getName());
					if (sdk == null) {
						MCSLog.w("Unknown element <%s> in %s skipped", parser.getName(), FILE_NAME);
					} else {
						try {
							sdk.readSettings(parser);
						} catch (Exception e) {
							MCSLog.error(String.format("Fail to read settings of %s from %s", sdk.getSdkName(), FILE_NAME), e);
						}
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			MCSLog.error("Fail to parse " + FILE_NAME, e);
		} finally {
			try {
				input.close();
			} catch (IOException ignored) {
			}
		}
	}
}
