package com.my.mcsocial;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Mail.ru backend (social id 4), configured by setParams or the <MailRu> element of MCSocial.xml.
 */
public class MCSMailRu extends MCSocial {

	private static String APP_ID, PRIVATE_KEY;
	private static MCSMailRu mInstance;

	private final MCSUiThreadHelper mUiThread;

	/**
	 * Returns null until every parameter is set.
	 */
	public static synchronized MCSMailRu instance() {
		if (mInstance == null && isEnabled()) {
			mInstance = new MCSMailRu();
		}
		return mInstance;
	}

	static boolean isEnabled() {
		return APP_ID != null && APP_ID.length() > 0
				&& PRIVATE_KEY != null && PRIVATE_KEY.length() > 0;
	}

	public static void setParams(String appId, String privateKey) {
		MCSLog.v("MCSMailRu.setParams('%s')", appId);
		APP_ID = appId;
		PRIVATE_KEY = privateKey;
	}

	private MCSMailRu() {
		mUiThread = new MCSUiThreadHelper(getAppContext(), this);
	}

	@Override
	public int socialId() {
		return 4;
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public void login(LoginCallback callback) {
		mUiThread.invokeUnsupported(callback, "Mail.ru", "login");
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
		mUiThread.invokeUnsupported(callback, "Mail.ru", "getCurrentUser");
	}

	@Override
	public void getUser(String uid, UserCallback callback) {
		mUiThread.invokeUnsupported(callback, "Mail.ru", "getUser");
	}

	@Override
	public void getUsers(List<String> uids, UserListCallback callback) {
		mUiThread.invokeUnsupported(callback, "Mail.ru", "getUsers");
	}

	@Override
	public void getFriendsIds(UserIdsCallback callback) {
		mUiThread.invokeUnsupported(callback, "Mail.ru", "getFriendsIds");
	}

	@Override
	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Mail.ru", "postOnWall");
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Mail.ru", "postOnWallDialog");
	}

	@Override
	public void postOnUserWall(MCSPost post, String uid, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Mail.ru", "postOnUserWall");
	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		mUiThread.invokeUnsupported(callback, "Mail.ru", "sendInvite");
	}

	static class ExternalSDK implements MCSConfig.ExternalSDK {
		@Override
		public String getSdkName() {
			return "MailRu";
		}

		@Override
		public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
			Map<String, String> settings = MCSConfig.readAttributes(parser, getSdkName());
			if (settings.containsKey("AppId")) {
				APP_ID = settings.get("AppId");
			}
			if (settings.containsKey("PrivateKey")) {
				PRIVATE_KEY = settings.get("PrivateKey");
			}
		}
	}
}
