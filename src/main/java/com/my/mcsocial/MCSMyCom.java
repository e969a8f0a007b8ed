package com.my.mcsocial;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * My.com backend (social id 8), configured by setParams or the <MyCom> element of MCSocial.xml.
 */
public class MCSMyCom extends MCSocial {

	private static String CLIENT_ID, CLIENT_SECRET, REDIRECT_URL;
	private static MCSMyCom mInstance;

	private final MCSUiThreadHelper mUiThread;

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
	}

	@Override
	public int socialId() {
		return 8;
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public void login(LoginCallback callback) {
		mUiThread.invokeUnsupported(callback, "My.com", "login");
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
		mUiThread.invokeUnsupported(callback, "My.com", "getCurrentUser");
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
