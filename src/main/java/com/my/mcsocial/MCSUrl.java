package com.my.mcsocial;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a URL from a base and URL-encoded query parameters, in the order they are added.
 */
class MCSUrl {

	private final StringBuilder mUrl;
	private char mSeparator;

	MCSUrl(String base) {
		mUrl = new StringBuilder(base);
		mSeparator = base.indexOf('?') >= 0 ? '&' : '?';
	}

	MCSUrl addParam(String name, String value) {
		try {
			mUrl.append(mSeparator).append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		mSeparator = '&';
		return this;
	}

	String build() {
		return mUrl.toString();
	}
}
