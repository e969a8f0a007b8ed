/*
 * Routes an AIR call either to loading the achievement list or to opening the Google Play Games
 * achievements screen. The list goes back as the JSON that MCSJsonUtils builds for the social id.
 * Failures of either action become error events that carry only the error.
 */
package com.my.mcsocial;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

import org.json.JSONException;

/**
 * Native function callable from AIR: "get" with forceReload lists the Google Play Games
 * achievements (event ggAchievementList); "show" opens their screen (ggShowAchievementsError).
 */
public class MCSAchievementListFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		try {
			String action = args[0].getAsString();
			if ("get".equals(action)) {
				MCSGoogleGames.instance().achievements().getList(args[1].getAsBool(),
						new MCSGoogleGamesAchievements.AchievementListCallback() {
							@Override
							public void onSuccess(List<MCSAchievement> achievements) {
								try {
									// The success event is sent directly rather than through
									// MCSEventCallback.dispatchSuccess because its payload is a
									// whole list, not one key and value; if serialising fails,
									// only a log line is written and AIR gets no event.
									context.dispatchStatusEventAsync("ggAchievementListSuccess",
											MCSJsonUtils.toJSONString(MCSocial.GOOGLE_GAMES, achievements));
								} catch (JSONException e) {
									Log.e("MCSocial.air", "Fail to serialize list of MCSAchievement to JSON: " + e.getMessage());
								}
							}

							@Override
							public void onError(MCSocialException e) {
								MCSEventCallback.dispatchError(context, "ggAchievementList", MCSocial.GOOGLE_GAMES, e, null, null);
							}
						});
			} else if ("show".equals(action)) {
				// Opening the screen has no success event; this callback only reports failures.
				MCSGoogleGames.instance().achievements().showAll(new MCSGoogleGamesAchievements.ShowAchievementsCallback() {
					@Override
					public void onError(MCSocialException e) {
						MCSEventCallback.dispatchError(context, "ggShowAchievements", MCSocial.GOOGLE_GAMES, e, null, null);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
