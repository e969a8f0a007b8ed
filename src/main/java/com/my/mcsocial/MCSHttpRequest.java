/*
 * Sends HTTP GET and POST requests and returns the response body as a UTF-8 string. Every public
 * entry point builds its request and passes it to executeHttpRequest. That method runs the request
 * on a new DefaultHttpClient and reads the body through inputStreamToString. The body is returned
 * whatever the HTTP status is.
 */
package com.my.mcsocial;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class MCSHttpRequest {
	
	private static String executeHttpRequest(HttpRequestBase httpRequest) throws IOException {
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		HttpEntity httpEntity = httpResponse.getEntity();
		
		// A response with no entity throws an IOException with no message, so the caller gets a
		// failure instead of an empty string.
		if (httpEntity == null)
			throw new IOException();
		
		return inputStreamToString(httpEntity.getContent());
	}

	static String get(String url) throws IOException {
		HttpRequestBase httpRequest = new HttpGet(url);
		return executeHttpRequest(httpRequest);
	}
	
	private static String inputStreamToString(InputStream inputStream) throws IOException {

		// 0x10000 is 65536 chars per read. The buffer only sets the chunk size, so longer bodies
		// are read over several passes.
		int sizeBuf = 0x10000;
		char[] buf = new char[sizeBuf];

		StringBuilder result = new StringBuilder();

		Reader reader = new InputStreamReader(inputStream, "utf-8");
		
		try {
			while (true) {
				// read returns -1 at end of stream. A return of 0 appends nothing and the loop
				// reads again.
				int r = reader.read(buf, 0, buf.length);
				
				if (r > 0) {
					result.append(buf, 0, r);
				}
				
				if (r < 0) {
					break;
				}
			}
		} finally {
			// Closing the InputStreamReader also closes the entity's underlying stream, even when
			// reading throws.
			reader.close();
		}

		return result.toString();
	}

	static String post(String url) throws IOException {
		HttpRequestBase httpRequest = new HttpPost(url);
		return executeHttpRequest(httpRequest);
	}

	static String post(String url, String postData, String authorization) throws IOException {
		HttpPost httpRequest = new HttpPost(url);

		StringEntity stringEntity = new StringEntity(postData, "UTF-8");
		httpRequest.setEntity(stringEntity);
		// The authorization value is sent verbatim as the header, so the caller supplies any
		// scheme prefix.
		httpRequest.setHeader("Authorization", authorization);

		return executeHttpRequest(httpRequest);
	}
}
