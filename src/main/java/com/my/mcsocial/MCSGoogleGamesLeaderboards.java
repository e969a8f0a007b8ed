/*
 * Wraps Google Play Games leaderboard calls as operations on the MCSGoogleQueue it is given. Each
 * public method adds one Operation: its execute starts the Games call, and its onError forwards to
 * the caller's callback. Connection failures and failed result statuses therefore reach the same
 * place. Results are copied out of Games buffers into MCSLeaderboard and MCSLeaderboardScore
 * before the buffers are released.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play Games leaderboards, run on the games client's queue as MCSGoogleGamesAchievements.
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

	/**
	 * This queue is shared with the rest of the Google Play Games backend, and operations added
	 * here run in turn with the others on it.
	 */
	private final MCSGoogleQueue mQueue;

	MCSGoogleGamesLeaderboards(MCSGoogleQueue queue) {
		mQueue = queue;
	}

	/**
	 * An operation whose failures go to one error handler, a failed sign-in as MCSNotLoggedInException.
	 */
	private abstract static class Operation implements MCSGoogleQueue.GoogleUIOperation {
		/**
		 * Lets subclasses implement only execute and onError; MCSGoogleSocial.connectionError
		 * converts the connection result into the exception passed on.
		 */
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			onError(MCSGoogleSocial.connectionError(connectionResult));
		}
	}

	public void getList(final boolean forceReload, final LeaderboardListCallback callback) {
		mQueue.add(new Operation() {
			@Override
			public void execute(GoogleApiClient client) {
				Games.Leaderboards.loadLeaderboardMetadata(client, forceReload).setResultCallback(
						new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {
							@Override
							public void onResult(Leaderboards.LeaderboardMetadataResult result) {
								// The status is checked before the buffer is touched, so a failed
								// load reports its status code and never builds a list.
								if (!result.getStatus().isSuccess()) {
									onError(new MCSocialException(result.getStatus().getStatusCode(), "Fail to load leaderboards"));
									return;
								}
								LeaderboardBuffer buffer = result.getLeaderboards();
								List<MCSLeaderboard> leaderboards = new ArrayList<MCSLeaderboard>(buffer.getCount());
								for (int i = 0; i < buffer.getCount(); i++) {
									Leaderboard leaderboard = buffer.get(i);
									// Only the id, display name and whether a smaller score ranks
									// higher are copied out, because the buffer is released right
									// after the loop.
									leaderboards.add(new MCSLeaderboard(leaderboard.getLeaderboardId(), leaderboard.getDisplayName(),
											leaderboard.getScoreOrder() == Leaderboard.SCORE_ORDER_SMALLER_IS_BETTER));
								}
								// Released after the loop and before the callback, so the callback
								// sees only the copied MCSLeaderboard values.
								buffer.release();
								callback.onSuccess(leaderboards);
							}
						});
			}

			@Override
			public void onError(MCSocialException e) {
				callback.onError(e);
			}
		});
	}

	public void showAll(ShowLeaderboardCallback callback) {
		show(null, callback);
	}

	/**
	 * Opens the screen of one leaderboard, or of all when the id is null.
	 */
	public void show(final String leaderboardId, final ShowLeaderboardCallback callback) {
		mQueue.add(new Operation() {
			@Override
			public void execute(GoogleApiClient client) {
				Activity activity = MCSLifecycle.currentActivity();
				// Without a current activity, nothing is opened and no error is reported.
				if (activity != null) {
					// A null id picks the screen with every leaderboard; any other id opens just
					// that one.
					Intent intent = leaderboardId == null ? Games.Leaderboards.getAllLeaderboardsIntent(client)
							: Games.Leaderboards.getLeaderboardIntent(client, leaderboardId);
					// The screen is started with request code 2, and no result from it reaches the
					// callback.
					activity.startActivityForResult(intent, 2);
				}
			}

			@Override
			public void onError(MCSocialException e) {
				callback.onError(leaderboardId, e);
			}
		});
	}

	public void submitScore(final String leaderboardId, final long score, final SubmitScoreCallback callback) {
		mQueue.add(new Operation() {
			@Override
			public void execute(GoogleApiClient client) {
				// submitScoreImmediate returns a pending result, so the returned status decides
				// between onSuccess and onError.
				Games.Leaderboards.submitScoreImmediate(client, leaderboardId, score).setResultCallback(
						new ResultCallback<Leaderboards.SubmitScoreResult>() {
							@Override
							public void onResult(Leaderboards.SubmitScoreResult result) {
								if (result.getStatus().isSuccess()) {
									// Success hands back the id and score that were submitted, not
									// anything read from the result.
									callback.onSuccess(leaderboardId, score);
								} else {
									onError(new MCSocialException(result.getStatus().getStatusCode(), "Fail to submit the score"));
								}
							}
						});
			}

			@Override
			public void onError(MCSocialException e) {
				callback.onError(leaderboardId, e);
			}
		});
	}

	/**
	 * The player's score in the time span and collection (LeaderboardVariant's values).
	 */
	public void getCurrentPlayerScore(final String leaderboardId, final int timeSpan, final int collection,
			final GetScoreCallback callback) {
		mQueue.add(new Operation() {
			@Override
			public void execute(GoogleApiClient client) {
				Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, leaderboardId, timeSpan, collection)
						.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
							@Override
							public void onResult(Leaderboards.LoadPlayerScoreResult result) {
								// The score is read before the status check; a successful load
								// with no score for the player becomes MCSNotFoundException naming
								// the leaderboard.
								LeaderboardScore score = result.getScore();
								if (!result.getStatus().isSuccess()) {
									onError(new MCSocialException(result.getStatus().getStatusCode(), "Fail to load the score"));
								} else if (score == null) {
									onError(new MCSNotFoundException("score", leaderboardId));
								} else {
									// Display rank and display score are the formatted strings,
									// while rank and raw score are the numbers; a score without a
									// holder gets a null user, otherwise MCSGoogleGames.player
									// builds the holder.
									callback.onSuccess(new MCSLeaderboardScore(leaderboardId, score.getDisplayRank(),
											score.getDisplayScore(), score.getRank(), score.getRawScore(),
											score.getScoreHolder() != null ? MCSGoogleGames.player(score.getScoreHolder()) : null));
								}
							}
						});
			}

			@Override
			public void onError(MCSocialException e) {
				callback.onError(leaderboardId, e);
			}
		});
	}
}
