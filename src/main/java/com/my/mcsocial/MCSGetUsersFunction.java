/*
 * Forwards an AIR native-extension request for profiles of given user ids to one social network
 * and reports the answer as status events. call reads the network code from the first argument and
 * a JSON string of ids from the second. It turns that string into a list and passes the list, with
 * a UserListCallback bound to the context and code, to the matching network singleton. The
 * callback serializes the returned users or the error and dispatches "getUsersSuccess" or
 * "getUsersError". call returns null at once, so results arrive only through those events.
 */
package com.my.mcsocial;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MCSGetUsersFunction implements FREFunction {
	/**
	 * Keeps the context and network code so the asynchronous reply reaches the caller's context
	 * and the JSON can name the network that answered.
	 */
	private class UserListCallback implements MCSocial.UserListCallback
	{
		private FREContext mContext;
		private int mSocialId;
		
		UserListCallback(FREContext context, int socialId) {
			mContext = context;
			mSocialId = socialId;
		}	
		
		@Override
		public void onError(MCSocial instance, MCSocialException e) {
			// Left empty when serialization fails, so "getUsersError" is still dispatched, only
			// without a payload.
			String serialized = "";
			try {
				serialized = MCSJsonUtils.getErrorJSONString(mSocialId, e);
			} catch (JSONException parseException) {
				Log.e("MCSocial.air", "Fail to serialize error to JSON: " + parseException.getMessage());
			}
			
			mContext.dispatchStatusEventAsync("getUsersError", serialized);
		}

		@Override
		public void onSuccess(MCSocial instance, List<MCSUser> usersList) {
			// Stays null when serialization fails; then no success event is sent and the caller
			// hears nothing back.
			JSONObject userJSON = null;
			try {
				userJSON = MCSJsonUtils.getUserListJSON(mSocialId, usersList);
			} catch (JSONException e) {
				Log.e("MCSocial.air", "getUsersSuccess fail to serialize to JSON");
			}
			
			if (userJSON != null) {
				mContext.dispatchStatusEventAsync("getUsersSuccess", userJSON.toString());
			}
		}		
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try
		{
			int socialNetwork = args[0].getAsInt();
			// The ids arrive as one JSON string and are parsed before any network is chosen, so a
			// malformed string throws into the catch below before any request starts.
			String userIds = args[1].getAsString();
			
			List<String> ids = MCSJsonUtils.userIdsFromJSONString(userIds);			
			
			switch (socialNetwork) {
			case MCSocial.FACEBOOK:
				MCSFacebook.instance().getUsers(ids, new UserListCallback(context, socialNetwork));
				break;
			case MCSocial.TWITTER:
				MCSTwitter.instance().getUsers(ids, new UserListCallback(context, socialNetwork));
				break;
			case MCSocial.ODNOKLASSNIKI:
				MCSOdnoklassniki.instance().getUsers(ids, new UserListCallback(context, socialNetwork));
				break;
			case MCSocial.MAILRU:
				MCSMailRu.instance().getUsers(ids, new UserListCallback(context, socialNetwork));
				break;
			case MCSocial.VKONTAKTE:
				MCSVKontakte.instance().getUsers(ids, new UserListCallback(context, socialNetwork));
				break;
			case MCSocial.GOOGLE_PLUS:
				MCSGooglePlus.instance().getUsers(ids, new UserListCallback(context, socialNetwork));
				break;
			case MCSocial.GOOGLE_GAMES:
				MCSGoogleGames.instance().getUsers(ids, new UserListCallback(context, socialNetwork));
				break;
			// Unknown codes are only logged; no request is made and no event follows.
			default:
				Log.e("MCSocial.air", "Unknown social network: " + socialNetwork);
				break;
			}
		}
		catch (Exception e)
		{
			// Exceptions from argument reading, id parsing or starting the request are printed and
			// not passed on.
			e.printStackTrace();
		}
		return null;
	}

}
