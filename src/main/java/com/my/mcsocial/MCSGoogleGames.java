package com.my.mcsocial;

import java.util.List;

/**
 * Google Play Games backend (social id 7).
 */
public class MCSGoogleGames extends MCSocial {

	private static MCSGoogleGames mInstance;

	private final MCSUiThreadHelper mUiThread;

	/**
	 * Returns null until MCSocial.init has run.
	 */
	public static synchronized MCSGoogleGames instance() {
		if (mInstance == null && isInitialized()) {
			mInstance = new MCSGoogleGames();
		}
		return mInstance;
	}

	private MCSGoogleGames() {
		mUiThread = new MCSUiThreadHelper(getAppContext(), this);
	}

	@Override
	public int socialId() {
		return 7;
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public void login(LoginCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google Play Games", "login");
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
		mUiThread.invokeUnsupported(callback, "Google Play Games", "getCurrentUser");
	}

	@Override
	public void getUser(String uid, UserCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google Play Games", "getUser");
	}

	@Override
	public void getUsers(List<String> uids, UserListCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google Play Games", "getUsers");
	}

	@Override
	public void getFriendsIds(UserIdsCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google Play Games", "getFriendsIds");
	}

	@Override
	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google Play Games", "postOnWall");
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google Play Games", "postOnWallDialog");
	}

	@Override
	public void postOnUserWall(MCSPost post, String uid, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google Play Games", "postOnUserWall");
	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		mUiThread.invokeUnsupported(callback, "Google Play Games", "sendInvite");
	}


	private final MCSGoogleGamesAchievements mAchievements = new MCSGoogleGamesAchievements(new MCSGoogleQueue());
	private final MCSGoogleGamesLeaderboards mLeaderboards = new MCSGoogleGamesLeaderboards(new MCSGoogleQueue());

	public MCSGoogleGamesAchievements achievements() {
		return mAchievements;
	}

	public MCSGoogleGamesLeaderboards leaderboards() {
		return mLeaderboards;
	}

	public void getAuthInfoAsync(MCSGooglePlus.GetAuthInfoCallback callback) {
		callback.onResult(null);
	}
}
