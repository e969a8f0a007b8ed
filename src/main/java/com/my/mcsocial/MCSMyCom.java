/*
 * Implements the My.com backend, whose only supported features are login, logout, auth info and
 * the current user. login opens MCSMyComDialog and, on success, stores the token, its expiry in
 * seconds and the user JSON in private SharedPreferences. isLoggedIn, getAuthInfo and
 * getCurrentUser all read those preferences back and never hold the data in memory. logout clears
 * them. Every other operation reports "unsupported" through the UI-thread helper.
 */
package com.my.mcsocial;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * My.com backend (social id 8), configured by setParams or the <MyCom> element of MCSocial.xml.
 * Login goes through MCSMyComDialog; the token, its expiry and the user that the token check
 * returned are kept in SharedPreferences. My.com offers nothing else.
 */
public class MCSMyCom extends MCSocial {

	private static final String PREFERENCES = "MCSMyCom";

	private static String CLIENT_ID, CLIENT_SECRET, REDIRECT_URL;
	private static MCSMyCom mInstance;

	private final MCSUiThreadHelper mUiThread;
	/**
	 * The single source of login state: the keys "token", "expires" (seconds, 0 for none) and
	 * "user".
	 */
	private final SharedPreferences mPreferences;

	/**
	 * Returns null until every parameter is set.
	 */
	public static synchronized MCSMyCom instance() {
		if (mInstance == null && isEnabled()) {
			mInstance = new MCSMyCom();
		}
		return mInstance;
	}

	static boolean isEnabled() {
		return CLIENT_ID != null && CLIENT_ID.length() > 0
				&& CLIENT_SECRET != null && CLIENT_SECRET.length() > 0
				&& REDIRECT_URL != null && REDIRECT_URL.length() > 0;
	}

	public static void setParams(String clientId, String clientSecret, String redirectUrl) {
		MCSLog.v("MCSMyCom.setParams('%s')", clientId);
		CLIENT_ID = clientId;
		CLIENT_SECRET = clientSecret;
		REDIRECT_URL = redirectUrl;
	}

	private MCSMyCom() {
		mUiThread = new MCSUiThreadHelper(getAppContext(), this);
		mPreferences = getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	@Override
	public int socialId() {
		return MY_COM;
	}

	@Override
	public boolean isLoggedIn() {
		// True only while a stored token exists and has not expired, as decided by getAuthInfo.
		return getAuthInfo() != null;
	}

	@Override
	public void login(final LoginCallback callback) {
		if (isLoggedIn()) {
			mUiThread.invokeLoginSuccess(callback);
			return;
		}
		// The dialog needs the current activity. Callbacks from the dialog are called directly
		// here, while the already-logged-in path goes through the UI-thread helper.
		new MCSMyComDialog(MCSLifecycle.currentActivity(), CLIENT_ID, CLIENT_SECRET, REDIRECT_URL)
				.setListener(new MCSMyComDialog.LoginListener() {
					@Override
					public void onSuccess(MCSMyComAuthInfo info) {
						// commit writes synchronously, so isLoggedIn is already true when the
						// callback runs.
						mPreferences.edit().putString("token", info.accessToken()).putLong("expires", info.expirationDate())
								.putString("user", info.userInfo().toString()).commit();
						callback.onSuccess(MCSMyCom.this);
						MCSocialTracker.instance().trackLogin(MCSMyCom.this);
					}

					@Override
					public void onError(MCSocialException error) {
						callback.onError(MCSMyCom.this, error);
					}
				}).show();
	}

	@Override
	public void logout() {
		// Clearing every key removes the token, the expiry and the stored user together.
		mPreferences.edit().clear().commit();
	}

	/**
	 * Null once the token has expired.
	 */
	@Override
	public MCSAuthInfo getAuthInfo() {
		String token = mPreferences.getString("token", null);
		long expires = mPreferences.getLong("expires", 0);
		// An expiry of 0 means no expiry. Otherwise the token counts as expired from the second it
		// names; for example, expires 1000 is already expired when the clock reads 1000 seconds.
		if (token == null || (expires > 0 && expires <= System.currentTimeMillis() / 1000)) {
			return null;
		}
		return new MCSAuthInfo(MY_COM, token, null, expires);
	}

	/**
	 * The user that the token check returned at login.
	 */
	@Override
	public void getCurrentUser(UserCallback callback) {
		if (!isLoggedIn()) {
			mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
			return;
		}
		try {
			// A missing "user" entry parses as an empty object, so the user ends up with empty
			// fields instead of an error.
			JSONObject json = new JSONObject(mPreferences.getString("user", "{}"));
			MCSUser user = new MCSUser(MY_COM);
			user.setId(json.optString("user_id"));
			user.setName(json.optString("nick"), "", json.optString("first_name"), json.optString("last_name"), "");
			user.setGender(json.optString("gender"));
			// Only a value with three "-" parts sets a birth date, and the parts are passed in
			// reverse order; "1990-05-17" gives (17, 5, 1990). Anything else leaves the birth date
			// unset.
			String[] birthday = json.optString("birthday").split("-");
			if (birthday.length == 3) {
				user.setBirthDate(new MCSDate(Integer.parseInt(birthday[2]), Integer.parseInt(birthday[1]),
						Integer.parseInt(birthday[0])));
			}
			mUiThread.invokeUserSuccess(callback, user);
			MCSocialTracker.instance().sendUserInfo(this, user);
		} catch (JSONException e) {
			mUiThread.invokeUserError(callback, new MCSocialException(e));
		}
	}

	@Override
	public void getUser(String uid, UserCallback callback) {
		mUiThread.invokeUnsupported(callback, "My.com", "getUser");
	}

	@Override
	public void getUsers(List<String> uids, UserListCallback callback) {
		mUiThread.invokeUnsupported(callback, "My.com", "getUsers");
	}

	@Override
	public void getFriendsIds(UserIdsCallback callback) {
		mUiThread.invokeUnsupported(callback, "My.com", "getFriendsIds");
	}

	@Override
	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "My.com", "postOnWall");
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "My.com", "postOnWallDialog");
	}

	@Override
	public void postOnUserWall(MCSPost post, String uid, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "My.com", "postOnUserWall");
	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		mUiThread.invokeUnsupported(callback, "My.com", "sendInvite");
	}

	static class ExternalSDK implements MCSConfig.ExternalSDK {
		@Override
		public String getSdkName() {
			return "MyCom";
		}

		@Override
		public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
			// Each present attribute overrides the matching static value; absent attributes leave
			// it as it is.
			Map<String, String> settings = MCSConfig.readAttributes(parser, getSdkName());
			if (settings.containsKey("ClientId")) {
				CLIENT_ID = settings.get("ClientId");
			}
			if (settings.containsKey("ClientSecret")) {
				CLIENT_SECRET = settings.get("ClientSecret");
			}
			if (settings.containsKey("RedirectUrl")) {
				REDIRECT_URL = settings.get("RedirectUrl");
			}
		}
	}
}
