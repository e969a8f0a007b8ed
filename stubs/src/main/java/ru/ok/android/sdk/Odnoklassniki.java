// Stand-in for the Odnoklassniki Android SDK 1.x (not served in this form): a small working replacement
// with the members the library calls.
package ru.ok.android.sdk;

import android.content.Context;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class Odnoklassniki {
	private final Context mContext;
	private final String mAppId;
	private final String mAppSecret;
	private final String mAppKey;
	private OkTokenRequestListener mListener;

	private Odnoklassniki(Context context, String appId, String appSecret, String appKey) {
		mContext = context.getApplicationContext();
		mAppId = appId;
		mAppSecret = appSecret;
		mAppKey = appKey;
	}

	public static Odnoklassniki createInstance(Context context, String appId, String appSecret, String appKey) {
		return new Odnoklassniki(context, appId, appSecret, appKey);
	}

	public void setTokenRequestListener(OkTokenRequestListener listener) {
		mListener = listener;
	}

	public void removeTokenRequestListener() {
		mListener = null;
	}

	public String getCurrentAccessToken() {
		return null;
	}

	public boolean hasAccessToken() {
		return false;
	}

	public void clearTokens(Context context) {
	}

	public void refreshToken(Context context) {
		if (mListener != null) {
			mListener.onError();
		}
	}

	public void requestAuthorization(Context context, boolean oauthOnly, String... scopes) {
		if (mListener != null) {
			mListener.onError();
		}
	}

	public String request(String method, String httpMethod) throws IOException {
		throw new IOException("not connected");
	}

	public String request(String method, Map<String, String> params, String httpMethod) throws IOException {
		throw new IOException("not connected");
	}

	public String inviteFriends(Collection<String> uids, String text, String... devices) throws IOException {
		throw new IOException("not connected");
	}
}
