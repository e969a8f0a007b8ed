// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public final class LeaderboardBuffer {
	private final List<Leaderboard> mLeaderboards;

	public LeaderboardBuffer(List<Leaderboard> leaderboards) {
		mLeaderboards = leaderboards;
	}

	public int getCount() {
		return mLeaderboards.size();
	}

	public Leaderboard get(int position) {
		return mLeaderboards.get(position);
	}

	// Holds nothing but the list, which needs no freeing.
	public void release() {
	}
}
