/*
 * Runs a leaderboard action named by the first argument ("show", "submit" or "getScore") on the
 * Google Games leaderboards module. Results come back to the extension context as status events
 * whose payload is JSON. Each callback class keeps the FREContext it was created with so it can
 * dispatch later, off this call. An unrecognized action does nothing. Any exception while reading
 * arguments or starting the action is printed, and no event is dispatched for it.
 */
package com.my.mcsocial;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MCSLeaderboardFunction implements FREFunction {
	
	/**
	 * Showing a leaderboard reports only errors. Success dispatches no event.
	 */
	private class ShowLeaderboardCallback implements MCSGoogleGamesLeaderboards.ShowLeaderboardCallback {
		
		private final FREContext mContext;
		
		public ShowLeaderboardCallback(FREContext context) {
			mContext = context;
		}
		
		@Override
		public void onError(String leaderboardId, MCSocialException error) {
			
			// If serialization fails, the error event is still dispatched, with an empty payload.
			String data = "";
			
			try {
				data = MCSJsonUtils.getErrorJSONString(MCSocial.GOOGLE_GAMES, error);
			} catch (JSONException e) {
				Log.e("MCSocial.air", "Fail to serialize error to JSON: " + e.getMessage());
			}
			
			mContext.dispatchStatusEventAsync("ggShowLeaderboardError", data);
		}
	}
	
	private class SubmitScoreCallback implements MCSGoogleGamesLeaderboards.SubmitScoreCallback {

		private final FREContext mContext;

		public SubmitScoreCallback(FREContext context) {
			this.mContext = context;
		}
		
		@Override
		public void onError(String leaderboardId, MCSocialException error) {
			
			// Unlike ShowLeaderboardCallback, a serialization failure here sends no event at all.
			// Only a log line is written.
			try {
				JSONObject errorJSONObject = MCSJsonUtils.getErrorJSONObject(MCSocial.GOOGLE_GAMES, error);
				errorJSONObject.put("leaderboardId", leaderboardId);
				
				mContext.dispatchStatusEventAsync("ggSubmitScoreError", errorJSONObject.toString());
				
			} catch (JSONException e) {
				Log.e("MCSocial.air", "Fail to serialize error to JSON: " + e.getMessage());
			}
		}

		@Override
		public void onSuccess(String leaderboardId, long score) {
			
			// The success payload carries only socialId and leaderboardId. The submitted score
			// passed to this callback is not included.
			String data = "";
			
			try {
				data = new JSONObject()
					.put("socialId", MCSocial.GOOGLE_GAMES)
					.put("leaderboardId", leaderboardId)
					.toString();
			} catch (JSONException e1) {
				Log.e("MCSocial.air", "Fail to serialize submit score success result to JSON: " + e1.getMessage());
			}
			
			mContext.dispatchStatusEventAsync("ggSubmitScoreSuccess", data);
		}
		
	}
	
	private class GetScoreCallback implements MCSGoogleGamesLeaderboards.GetScoreCallback {
		
		private final FREContext mContext;
		/**
		 * The id given at construction is used in onError in place of the id argument the callback
		 * receives.
		 */
		private final String mLeaderboardId;
		
		public GetScoreCallback(FREContext context, String leaderboardId) {
			this.mContext = context;
			this.mLeaderboardId = leaderboardId;
		}

		@Override
		public void onError(String leaderboardId, MCSocialException error) {
			
			try {
				JSONObject json = MCSJsonUtils.getErrorJSONObject(MCSocial.GOOGLE_GAMES, error);
				json.put("leaderboardId", mLeaderboardId);
				
				mContext.dispatchStatusEventAsync("ggGetScoreError", json.toString());

			} catch (JSONException e) {
				Log.e("MCSocial.air", "Fail to serialize error to JSON: " + e.getMessage());
			}
		}

		@Override
		public void onSuccess(MCSLeaderboardScore score) {
			
			try {
				String scoreJSON = MCSJsonUtils.toJSONString(MCSocial.GOOGLE_GAMES, score);
				mContext.dispatchStatusEventAsync("ggGetScoreSuccess", scoreJSON);
				
			} catch (JSONException e) {
				Log.e("MCSocial.air", "Fail to serialize list of MCSAchievement to JSON: " + e.getMessage());
			}
		}
	}
	
	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		
		try {
			FREObject actionObject = args[0];
			String action = actionObject.getAsString();
			
			if ("show".equals(action)) {
				
				FREObject leaderboardIdObject = args[1];
				String leaderboardId = leaderboardIdObject.getAsString();
				MCSGoogleGames.instance().leaderboards().show(leaderboardId, new ShowLeaderboardCallback(context));
				
			} else  if ("submit".equals(action)) {

				FREObject leaderboardIdObject = args[1];
				String leaderboardId = leaderboardIdObject.getAsString();
				
				FREObject scoreObject = args[2];
				// The score is read as an int, so values outside the int range cannot be passed
				// from here, though the callback reports a long.
				int score = scoreObject.getAsInt();
				
				MCSGoogleGames.instance().leaderboards().submitScore(
						leaderboardId, score, new SubmitScoreCallback(context));
				
			} else if ("getScore".equals(action)) {
				
				FREObject leaderboardIdObject = args[1];
				String leaderboardId = leaderboardIdObject.getAsString();
				
				FREObject timeSpanObject = args[2]; 
				// timeSpan and collection are passed on as raw integers. Their meaning is defined
				// by the leaderboards module's getCurrentPlayerScore.
				int timeSpan = timeSpanObject.getAsInt();
				
				FREObject collectionObject = args[3];
				int collection = collectionObject.getAsInt();
				
				MCSGoogleGames.instance().leaderboards().getCurrentPlayerScore(leaderboardId, timeSpan, collection, new GetScoreCallback(context, leaderboardId));
			}
			
		} catch (Exception e) {
			// This catches an ArrayIndexOutOfBoundsException from too few arguments as well as FRE
			// conversion errors. The caller gets no event for these.
			e.printStackTrace();
		}
		
		// Always returns null. Results reach the caller only through the asynchronous status
		// events.
		return null;
	}

}
