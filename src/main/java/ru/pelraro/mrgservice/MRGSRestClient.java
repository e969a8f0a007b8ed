/*
 * Sends one HTTP request per Execute call to the stored URL, with the given method and a 30-second
 * read timeout, then keeps only the status code and disconnects; an IOException is logged and
 * leaves the code at 0.
 */
package ru.pelraro.mrgservice;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to a URL; getResponseCode gives its HTTP status (0 when it failed to connect).
 */
class MRGSRestClient {
	enum RequestMethod {
		GET, POST
	}

	private final String mUrl;
	private int mResponseCode;

	MRGSRestClient(String url) {
		mUrl = url;
	}

	void Execute(RequestMethod method, boolean readBody) throws UnsupportedEncodingException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setRequestMethod(method.name());
			connection.setReadTimeout(30000);
			// Reading the status code sends the request and waits for the answer, so connection
			// failures surface here.
			mResponseCode = connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			MRGSLog.error("Fail to request " + mUrl, e);
			mResponseCode = 0;
		}
	}

	int getResponseCode() {
		return mResponseCode;
	}
}
