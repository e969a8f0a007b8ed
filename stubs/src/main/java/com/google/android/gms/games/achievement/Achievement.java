// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.games.achievement;

public interface Achievement {
	int STATE_UNLOCKED = 0;
	int STATE_REVEALED = 1;
	int STATE_HIDDEN = 2;
	int TYPE_STANDARD = 0;
	int TYPE_INCREMENTAL = 1;

	String getAchievementId();

	String getName();

	String getDescription();

	int getType();

	int getState();

	int getCurrentSteps();

	int getTotalSteps();
}
