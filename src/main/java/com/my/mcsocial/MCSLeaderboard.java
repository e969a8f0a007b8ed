package com.my.mcsocial;

/**
 * A Google Play Games leaderboard.
 */
public class MCSLeaderboard {

	private final String mLeaderboardId;
	private final String mName;
	private final boolean mAscending;

	MCSLeaderboard(String leaderboardId, String name, boolean ascending) {
		mLeaderboardId = leaderboardId;
		mName = name;
		mAscending = ascending;
	}

	public String leaderboardId() {
		return mLeaderboardId;
	}

	public String name() {
		return mName;
	}

	/**
	 * True when a smaller score is better.
	 */
	public boolean isAscending() {
		return mAscending;
	}
}
