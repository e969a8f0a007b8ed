/*
 * Handles the whole-list leaderboard actions: "get" fetches the leaderboard list, optionally
 * forcing a reload, and "show" opens the view of all leaderboards. Outcomes are reported as status
 * events with JSON payloads. Any exception here is printed and returns null with no event.
 */
package com.my.mcsocial;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

import org.json.JSONException;

public class MCSLeaderboardListFunction implements FREFunction {

	/**
	 * Shared by both actions. The event is dispatched even when serialization fails, carrying an
	 * empty string.
	 */
	private void dispatchError(String eventName, FREContext context, MCSocialException e) {
		String errorJSON = "";
		try {
			errorJSON = MCSJsonUtils.getErrorJSONString(MCSocial.GOOGLE_GAMES, e);
		} catch (JSONException error) {
			Log.e("MCSocial.air", "Fail to serialize error to JSON: " + error.getMessage());
		}
		context.dispatchStatusEventAsync(eventName, errorJSON);
	}
	
	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		
		try {
			FREObject actionObject = args[0];
			String action = actionObject.getAsString();
			
			if ("get".equals(action)) {
				
				FREObject forceReloadObject = args[1];
				boolean forceReload = forceReloadObject.getAsBool();
				
				// forceReload is passed through to getList. On success the payload has the form
				// {"leaderboards":[...],"socialId":n}.
				MCSGoogleGames.instance().leaderboards().getList(forceReload, new MCSGoogleGamesLeaderboards.LeaderboardListCallback() {
					
					@Override
					public void onSuccess(List<MCSLeaderboard> leaderboards) {
						try {
							String leaderboardsJSON = MCSJsonUtils.leaderboardListToJSONString(MCSocial.GOOGLE_GAMES, leaderboards);
							context.dispatchStatusEventAsync("ggLeaderboardListSuccess", leaderboardsJSON);
						} catch (JSONException e) {
							Log.e("MCSocial.air", "Fail to serialize list of MCSAchievement to JSON: " + e.getMessage());
						}
					}
					
					@Override
					public void onError(MCSocialException e) {
						dispatchError("ggLeaderboardListError", context, e);
					}
				});

				
			} else if ("show".equals(action)) {
				
				// Only errors are reported for showAll. The leaderboard id given to onError is
				// ignored.
				MCSGoogleGames.instance().leaderboards().showAll(new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
					
					@Override
					public void onError(String leaderboardId, MCSocialException e) {
						dispatchError("ggShowLeaderboardsError", context, e);
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
