/*
 * Binds the shared Google sign-in logic of MCSGoogleSocial to the Games API and scope. It hands
 * out achievement and leaderboard helpers that run on the same operation queue. The current player
 * is fetched through that queue, reported through mUiThread, then passed to MCSocialTracker.
 * Lookups of users by id and friend lists are answered as unsupported at once.
 */
package com.my.mcsocial;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.List;

/**
 * Google Play Games backend (social id 7): the current player, achievements() and leaderboards();
 * other users, friends, posts and invites are not offered.
 */
public class MCSGoogleGames extends MCSGoogleSocial {

	private static MCSGoogleGames mInstance;

	/**
	 * Field initialisers run after the superclass constructor, so mQueue is already set when both
	 * helpers capture it, and all three then share one queue.
	 */
	private final MCSGoogleGamesAchievements mAchievements = new MCSGoogleGamesAchievements(mQueue);
	private final MCSGoogleGamesLeaderboards mLeaderboards = new MCSGoogleGamesLeaderboards(mQueue);

	/**
	 * Returns null until MCSocial.init has run.
	 */
	public static synchronized MCSGoogleGames instance() {
		// Lazy and synchronized; while isInitialized is false, each call returns null and the next
		// call tries again.
		if (mInstance == null && isInitialized()) {
			mInstance = new MCSGoogleGames();
		}
		return mInstance;
	}

	private MCSGoogleGames() {
		super("Google Play Games", Games.API, Games.SCOPE_GAMES, Scopes.GAMES);
	}

	@Override
	public int socialId() {
		return GOOGLE_GAMES;
	}

	public MCSGoogleGamesAchievements achievements() {
		return mAchievements;
	}

	public MCSGoogleGamesLeaderboards leaderboards() {
		return mLeaderboards;
	}

	@Override
	String accountName(GoogleApiClient client) {
		return Games.getCurrentAccountName(client);
	}

	@Override
	void signOut(GoogleApiClient client) {
		Games.signOut(client);
	}

	static MCSUser player(Player player) {
		MCSUser user = new MCSUser(GOOGLE_GAMES);
		user.setId(player.getPlayerId());
		// Games exposes only a display name, so it serves as both username and full name, and the
		// first, last and middle names stay empty.
		user.setName(player.getDisplayName(), player.getDisplayName(), "", "", "");
		return user;
	}

	@Override
	public void getCurrentUser(final UserCallback callback) {
		mQueue.add(new Operation(callback) {
			@Override
			public void execute(GoogleApiClient client) {
				Player player = Games.Players.getCurrentPlayer(client);
				if (player == null) {
					// A missing player is reported as not found, naming the account that is signed
					// in.
					mUiThread.invokeUserError(callback, new MCSNotFoundException("user", accountName(client)));
					return;
				}
				MCSUser user = player(player);
				mUiThread.invokeUserSuccess(callback, user);
				// The tracker is told only after the callback has been handed the user.
				MCSocialTracker.instance().sendUserInfo(MCSGoogleGames.this, user);
			}
		});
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
}
