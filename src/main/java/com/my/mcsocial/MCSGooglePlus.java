package com.my.mcsocial;

import java.util.List;

/**
 * Google+ backend (social id 6).
 */
public class MCSGooglePlus extends MCSocial {

	private static MCSGooglePlus mInstance;

	private final MCSUiThreadHelper mUiThread;

	/**
	 * Returns null until MCSocial.init has run.
	 */
	public static synchronized MCSGooglePlus instance() {
		if (mInstance == null && isInitialized()) {
			mInstance = new MCSGooglePlus();
		}
		return mInstance;
	}

	private MCSGooglePlus() {
		mUiThread = new MCSUiThreadHelper(getAppContext(), this);
	}

	@Override
	public int socialId() {
		return 6;
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public void login(LoginCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google+", "login");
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
		mUiThread.invokeUnsupported(callback, "Google+", "getCurrentUser");
	}

	@Override
	public void getUser(String uid, UserCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google+", "getUser");
	}

	@Override
	public void getUsers(List<String> uids, UserListCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google+", "getUsers");
	}

	@Override
	public void getFriendsIds(UserIdsCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google+", "getFriendsIds");
	}

	@Override
	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google+", "postOnWall");
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google+", "postOnWallDialog");
	}

	@Override
	public void postOnUserWall(MCSPost post, String uid, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google+", "postOnUserWall");
	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google+", "sendInvite");
	}


	public interface GetAuthInfoCallback {
		void onResult(MCSAuthInfo authInfo);
	}

	public interface IdentificationTokenCallback {
		void onSuccess(String token);

		void onError(MCSocialException e);
	}

	public void getAuthInfoAsync(GetAuthInfoCallback callback) {
		callback.onResult(null);
	}

	public void getIdentificationToken(String serverClientId, IdentificationTokenCallback callback) {
		callback.onError(new MCSNotLoggedInException());
	}
}
