package com.my.mcsocial;

import twitter4j.auth.AccessToken;

/**
 * Twitter's OAuth 1.0a token and secret; they do not expire.
 */
public class MCSTwitterAuthInfo extends MCSAuthInfo {

	MCSTwitterAuthInfo(String accessToken, String tokenSecret) {
		super(MCSocial.TWITTER, accessToken, tokenSecret, 0);
	}

	static MCSTwitterAuthInfo fromAccessToken(AccessToken token) {
		return new MCSTwitterAuthInfo(token.getToken(), token.getTokenSecret());
	}
}
