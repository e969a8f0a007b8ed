package com.my.mcsocial;

/**
 * What a network's login gave: its token, the token's secret (OAuth 1.0) and its expiry in Unix
 * seconds (0 when unknown).
 */
public class MCSAuthInfo {

	private final int mSocialId;
	String mAccessToken;
	String mTokenSecret;
	long mExpirationDate;

	public MCSAuthInfo(int socialId, String accessToken, String tokenSecret, long expirationDate) {
		mSocialId = socialId;
		mAccessToken = accessToken;
		mTokenSecret = tokenSecret;
		mExpirationDate = expirationDate;
	}

	public int socialId() {
		return mSocialId;
	}

	public String accessToken() {
		return mAccessToken;
	}

	public String tokenSecret() {
		return mTokenSecret;
	}

	public long expirationDate() {
		return mExpirationDate;
	}
}
