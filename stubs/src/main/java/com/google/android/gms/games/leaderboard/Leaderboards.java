// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {
	interface LeaderboardMetadataResult extends Result {
		LeaderboardBuffer getLeaderboards();
	}

	/**
	 * Only the status here, whereas the Play services result also gives the submitted score's data
	 * through getScoreData().
	 */
	interface SubmitScoreResult extends Result {
	}

	interface LoadPlayerScoreResult extends Result {
		LeaderboardScore getScore();
	}

	PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, boolean forceReload);

	Intent getAllLeaderboardsIntent(GoogleApiClient client);

	Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);

	PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score);

	PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId,
			int span, int leaderboardCollection);
}
