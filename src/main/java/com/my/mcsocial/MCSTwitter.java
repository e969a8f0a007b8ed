package com.my.mcsocial;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Twitter backend (social id 2), configured by setParams or the <Twitter> element of MCSocial.xml.
 */
public class MCSTwitter extends MCSocial {

	private static String CONSUMER_KEY, CONSUMER_SECRET, CALLBACK_URL;
	private static MCSTwitter mInstance;

	private final MCSUiThreadHelper mUiThread;

	/**
	 * Returns null until every parameter is set.
	 */
	public static synchronized MCSTwitter instance() {
		if (mInstance == null && isEnabled()) {
			mInstance = new MCSTwitter();
		}
		return mInstance;
	}

	static boolean isEnabled() {
		return CONSUMER_KEY != null && CONSUMER_KEY.length() > 0
				&& CONSUMER_SECRET != null && CONSUMER_SECRET.length() > 0
				&& CALLBACK_URL != null && CALLBACK_URL.length() > 0;
	}

	public static void setParams(String consumerKey, String consumerSecret, String callbackUrl) {
		MCSLog.v("MCSTwitter.setParams('%s')", consumerKey);
		CONSUMER_KEY = consumerKey;
		CONSUMER_SECRET = consumerSecret;
		CALLBACK_URL = callbackUrl;
	}

	private MCSTwitter() {
		mUiThread = new MCSUiThreadHelper(getAppContext(), this);
	}

	@Override
	public int socialId() {
		return 2;
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public void login(LoginCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "login");
	}

	@Override
	public void logout() {
	}

	@Override
	public MCSAuthInfo getAuthInfo() {
		return null;
	}

	@Override
	public void getCurrentUser(UserCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "getCurrentUser");
	}

	@Override
	public void getUser(String uid, UserCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "getUser");
	}

	@Override
	public void getUsers(List<String> uids, UserListCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "getUsers");
	}

	@Override
	public void getFriendsIds(UserIdsCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "getFriendsIds");
	}

	@Override
	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "postOnWall");
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "postOnWallDialog");
	}

	@Override
	public void postOnUserWall(MCSPost post, String uid, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "postOnUserWall");
	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "sendInvite");
	}

	public void getFollowersIds(UserIdsCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "getFollowersIds");
	}

	public void getFollowingsIds(UserIdsCallback callback) {
		mUiThread.invokeUnsupported(callback, "Twitter", "getFollowingsIds");
	}

	static class ExternalSDK implements MCSConfig.ExternalSDK {
		@Override
		public String getSdkName() {
			return "Twitter";
		}

		@Override
		public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
			Map<String, String> settings = MCSConfig.readAttributes(parser, getSdkName());
			if (settings.containsKey("ConsumerKey")) {
				CONSUMER_KEY = settings.get("ConsumerKey");
			}
			if (settings.containsKey("ConsumerSecret")) {
				CONSUMER_SECRET = settings.get("ConsumerSecret");
			}
			if (settings.containsKey("CallbackUrl")) {
				CALLBACK_URL = settings.get("CallbackUrl");
			}
		}
	}
}
