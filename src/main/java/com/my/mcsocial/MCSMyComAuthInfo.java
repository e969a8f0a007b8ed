package com.my.mcsocial;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My.com's OAuth 2.0 tokens (from the token exchange) and the user that the token check returned.
 */
public class MCSMyComAuthInfo extends MCSAuthInfo {

	private JSONObject mUserInfo;

	MCSMyComAuthInfo() {
		super(MCSocial.MY_COM, null, null, 0);
	}

	/**
	 * Reads access_token and expires_in (seconds from nowSec) from the token exchange's answer; an
	 * error answer throws its error.
	 */
	void setTokenInfo(String json, long nowSec) throws IOException, JSONException {
		JSONObject info = new JSONObject(json);
		if (info.has("error")) {
			throw new IOException(info.getString("error"));
		}
		mAccessToken = info.getString("access_token");
		mExpirationDate = info.has("expires_in") ? nowSec + info.getLong("expires_in") : 0;
	}

	void setUserInfo(String json) throws JSONException {
		mUserInfo = new JSONObject(json);
	}

	JSONObject userInfo() {
		return mUserInfo;
	}
}
