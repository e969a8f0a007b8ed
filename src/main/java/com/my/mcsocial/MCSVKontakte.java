package com.my.mcsocial;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * VKontakte backend (social id 5), configured by setParams or the <VKontakte> element of MCSocial.xml.
 */
public class MCSVKontakte extends MCSocial {

	private static String APP_ID;
	private static MCSVKontakte mInstance;

	private final MCSUiThreadHelper mUiThread;

	/**
	 * Returns null until every parameter is set.
	 */
	public static synchronized MCSVKontakte instance() {
		if (mInstance == null && isEnabled()) {
			mInstance = new MCSVKontakte();
		}
		return mInstance;
	}

	static boolean isEnabled() {
		return APP_ID != null && APP_ID.length() > 0;
	}

	public static void setParams(String appId) {
		MCSLog.v("MCSVKontakte.setParams('%s')", appId);
		APP_ID = appId;
	}

	private MCSVKontakte() {
		mUiThread = new MCSUiThreadHelper(getAppContext(), this);
	}

	@Override
	public int socialId() {
		return 5;
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public void login(LoginCallback callback) {
		mUiThread.invokeUnsupported(callback, "VKontakte", "login");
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
		mUiThread.invokeUnsupported(callback, "VKontakte", "getCurrentUser");
	}

	@Override
	public void getUser(String uid, UserCallback callback) {
		mUiThread.invokeUnsupported(callback, "VKontakte", "getUser");
	}

	@Override
	public void getUsers(List<String> uids, UserListCallback callback) {
		mUiThread.invokeUnsupported(callback, "VKontakte", "getUsers");
	}

	@Override
	public void getFriendsIds(UserIdsCallback callback) {
		mUiThread.invokeUnsupported(callback, "VKontakte", "getFriendsIds");
	}

	@Override
	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "VKontakte", "postOnWall");
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "VKontakte", "postOnWallDialog");
	}

	@Override
	public void postOnUserWall(MCSPost post, String uid, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "VKontakte", "postOnUserWall");
	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		mUiThread.invokeUnsupported(callback, "VKontakte", "sendInvite");
	}

	static class ExternalSDK implements MCSConfig.ExternalSDK {
		@Override
		public String getSdkName() {
			return "VKontakte";
		}

		@Override
		public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
			Map<String, String> settings = MCSConfig.readAttributes(parser, getSdkName());
			if (settings.containsKey("AppId")) {
				APP_ID = settings.get("AppId");
			}
		}
	}
}
