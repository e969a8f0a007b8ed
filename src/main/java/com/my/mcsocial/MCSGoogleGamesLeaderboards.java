package com.my.mcsocial;

import java.util.List;

/**
 * Google Play Games leaderboards, run on the games client's queue.
 */
public class MCSGoogleGamesLeaderboards {
	public interface LeaderboardListCallback {
		void onSuccess(List<MCSLeaderboard> leaderboards);

		void onError(MCSocialException e);
	}

	public interface ShowLeaderboardCallback {
		void onError(String leaderboardId, MCSocialException e);
	}

	public interface SubmitScoreCallback {
		void onSuccess(String leaderboardId, long score);

		void onError(String leaderboardId, MCSocialException e);
	}

	public interface GetScoreCallback {
		void onSuccess(MCSLeaderboardScore score);

		void onError(String leaderboardId, MCSocialException e);
	}

	private final MCSGoogleQueue mQueue;

	MCSGoogleGamesLeaderboards(MCSGoogleQueue queue) {
		mQueue = queue;
	}

	public void getList(boolean forceReload, LeaderboardListCallback callback) {
		callback.onError(new MCSNotLoggedInException());
	}

	public void showAll(ShowLeaderboardCallback callback) {
		callback.onError(null, new MCSNotLoggedInException());
	}

	public void show(String leaderboardId, ShowLeaderboardCallback callback) {
		callback.onError(leaderboardId, new MCSNotLoggedInException());
	}

	public void submitScore(String leaderboardId, long score, SubmitScoreCallback callback) {
		callback.onError(leaderboardId, new MCSNotLoggedInException());
	}

	public void getCurrentPlayerScore(String leaderboardId, int timeSpan, int collection, GetScoreCallback callback) {
		callback.onError(leaderboardId, new MCSNotLoggedInException());
	}
}
