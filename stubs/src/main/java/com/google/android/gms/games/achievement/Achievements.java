// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Achievements {
	/**
	 * Unlike Play services, this result does not extend Releasable, so it has no release() of its
	 * own.
	 */
	interface LoadAchievementsResult extends Result {
		AchievementBuffer getAchievements();
	}

	interface UpdateAchievementResult extends Result {
		String getAchievementId();
	}

	PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

	PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

	PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id);

	PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps);

	PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps);

	Intent getAchievementsIntent(GoogleApiClient client);
}
