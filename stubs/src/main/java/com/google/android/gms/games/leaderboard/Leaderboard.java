// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.games.leaderboard;

public interface Leaderboard {
	int SCORE_ORDER_SMALLER_IS_BETTER = 0;
	int SCORE_ORDER_LARGER_IS_BETTER = 1;

	String getLeaderboardId();

	String getDisplayName();

	int getScoreOrder();
}
