/*
 * Copies a Google Play Games achievement into final fields when it is built, so later reads never
 * go back to the Achievement object. Step counts are read only for incremental achievements and
 * stay 0 otherwise. completionPercent relies on this to choose between a step ratio and the
 * unlocked state.
 */
package com.my.mcsocial;

import com.google.android.gms.games.achievement.Achievement;

/**
 * A Google Play Games achievement and the player's progress in it.
 */
public class MCSAchievement {

	private final String mAchievementId;
	private final String mName;
	private final String mDescription;
	private final boolean mIncremental;
	private final int mState;
	private final int mCurrentSteps;
	private final int mTotalSteps;

	MCSAchievement(Achievement achievement) {
		mAchievementId = achievement.getAchievementId();
		mName = achievement.getName();
		mDescription = achievement.getDescription();
		mIncremental = achievement.getType() == Achievement.TYPE_INCREMENTAL;
		mState = achievement.getState();
		mCurrentSteps = mIncremental ? achievement.getCurrentSteps() : 0;
		mTotalSteps = mIncremental ? achievement.getTotalSteps() : 0;
	}

	public String achievementId() {
		return mAchievementId;
	}

	public String name() {
		return mName;
	}

	public String description() {
		return mDescription;
	}

	public boolean isIncremental() {
		return mIncremental;
	}

	/**
	 * Achievement.STATE_UNLOCKED, STATE_REVEALED or STATE_HIDDEN.
	 */
	public int state() {
		return mState;
	}

	public int currentSteps() {
		return mCurrentSteps;
	}

	public int totalSteps() {
		return mTotalSteps;
	}

	/**
	 * Steps done in percent for an incremental achievement; else 100 once unlocked, 0 before.
	 */
	public int completionPercent() {
		// The totalSteps check keeps a zero total out of the division; such an achievement falls
		// through to the unlocked test.
		if (mIncremental && mTotalSteps > 0) {
			// Integer division rounds down: 3 of 7 steps gives 300 / 7 = 42, and only currentSteps
			// equal to totalSteps yields 100.
			return mCurrentSteps * 100 / mTotalSteps;
		}
		return mState == Achievement.STATE_UNLOCKED ? 100 : 0;
	}
}
