/*
 * Maps one AIR call onto an achievement operation of the Google Play Games client and reports the
 * outcome as a status event. The event base name is derived from the action string. Both the
 * success and error paths send the achievement id back along with the social id. Any failure while
 * reading arguments or reaching the client is caught and printed, in which case nothing is
 * dispatched and the call returns null.
 */
package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: action ("unlock", "reveal", "increment", "setSteps"),
 * achievement id and, for the last two, steps; events ggUnlockAchievement, ggRevealAchievement,
 * ggIncrementAchievement, ggSetStepsAchievement.
 */
public class MCSAchievementFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		try {
			String action = args[0].getAsString();
			String achievementId = args[1].getAsString();
			// Upper-cases the first letter and wraps it, so "setSteps" becomes
			// "ggSetStepsAchievement", and the dispatch helpers then append Success or Error; an
			// empty action throws here and ends in the catch.
			final String event = "gg" + Character.toUpperCase(action.charAt(0)) + action.substring(1) + "Achievement";
			MCSGoogleGamesAchievements.AchievementCallback callback = new MCSGoogleGamesAchievements.AchievementCallback() {
				@Override
				public void onSuccess(String achievementId) {
					MCSEventCallback.dispatchSuccess(context, event, MCSocial.GOOGLE_GAMES, "achievementId", achievementId);
				}

				@Override
				public void onError(String achievementId, MCSocialException e) {
					MCSEventCallback.dispatchError(context, event, MCSocial.GOOGLE_GAMES, e, "achievementId", achievementId);
				}
			};
			MCSGoogleGamesAchievements achievements = MCSGoogleGames.instance().achievements();
			if ("unlock".equals(action)) {
				achievements.unlock(achievementId, callback);
			} else if ("reveal".equals(action)) {
				achievements.reveal(achievementId, callback);
			} else if ("increment".equals(action)) {
				// The third argument is read only for increment and setSteps; an unrecognised
				// action builds the event name but starts no operation and dispatches nothing.
				achievements.increment(achievementId, args[2].getAsInt(), callback);
			} else if ("setSteps".equals(action)) {
				achievements.setSteps(achievementId, args[2].getAsInt(), callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
