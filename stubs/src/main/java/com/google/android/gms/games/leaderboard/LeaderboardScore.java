// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
	String getDisplayRank();

	String getDisplayScore();

	long getRank();

	long getRawScore();

	Player getScoreHolder();
}
