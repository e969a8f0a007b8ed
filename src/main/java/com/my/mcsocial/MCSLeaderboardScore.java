/*
 * Holds one immutable leaderboard entry, set once by the package-private constructor. It pairs
 * display strings for the rank and score with their numeric values, and keeps the player who holds
 * the score.
 */
package com.my.mcsocial;

/**
 * A score on a Google Play Games leaderboard, with its rank and the player who holds it.
 */
public class MCSLeaderboardScore {

	private final String mLeaderboardId;
	private final String mDisplayRank;
	private final String mDisplayScore;
	/**
	 * Numeric counterparts of mDisplayRank and mDisplayScore. They are the values to compare or
	 * sort by, while the display strings are only shown.
	 */
	private final long mRank;
	private final long mRawScore;
	private final MCSUser mPlayer;

	MCSLeaderboardScore(String leaderboardId, String displayRank, String displayScore, long rank, long rawScore,
			MCSUser player) {
		mLeaderboardId = leaderboardId;
		mDisplayRank = displayRank;
		mDisplayScore = displayScore;
		mRank = rank;
		mRawScore = rawScore;
		mPlayer = player;
	}

	public String leaderboardId() {
		return mLeaderboardId;
	}

	public String displayRank() {
		return mDisplayRank;
	}

	public String displayScore() {
		return mDisplayScore;
	}

	public long rank() {
		return mRank;
	}

	public long rawScore() {
		return mRawScore;
	}

	public MCSUser player() {
		return mPlayer;
	}
}
