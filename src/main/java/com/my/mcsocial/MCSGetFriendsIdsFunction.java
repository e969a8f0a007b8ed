/*
 * Forwards an AIR native-extension request for a user's friend ids to one social network and
 * reports the answer back as status events. call reads a network code from the first argument and
 * picks the matching network singleton. It gives that singleton a FriendsCallback bound to the
 * calling context and the code. When the request ends, the callback turns the id list or the error
 * into JSON and dispatches "getFriendsIdsSuccess" or "getFriendsIdsError". call itself returns
 * null straight away, so the AIR side learns the result only from those events.
 */
package com.my.mcsocial;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MCSGetFriendsIdsFunction implements FREFunction {
	/**
	 * Holds the context and network code so that a reply arriving later can be dispatched to the
	 * right context and tagged with the network that produced it.
	 */
	private class FriendsCallback implements MCSocial.UserIdsCallback
	{
		private final FREContext mContext;
		private final int mSocialId;
		
		FriendsCallback(FREContext context, int socialId) {
			mContext = context;
			mSocialId = socialId;
		}	
		
		@Override
		public void onError(MCSocial instance, MCSocialException e) {
			// Starts empty so the error event is still sent, with an empty payload, when the error
			// cannot be serialized.
			String serialized = "";
			try {
				serialized = MCSJsonUtils.getErrorJSONString(mSocialId, e);
			} catch (JSONException parseException) {
				Log.e("MCSocial.air", "Fail to serialize error to JSON: " + parseException.getMessage());
			}
			
			mContext.dispatchStatusEventAsync("getFriendsIdsError", serialized);
		}

		@Override
		public void onSuccess(MCSocial instance, List<String> userList) {
			// If serialization fails this stays null and the check below sends no event at all, so
			// the AIR side gets no reply in that case.
			JSONObject userJSON = null;
			try {
				userJSON = MCSJsonUtils.getUserIdsJSON(userList, mSocialId);
			} catch (JSONException e) {
				Log.e("MCSocial.air", "getFriendsIdsSuccess fail to serialize to JSON");
			}
			
			if (userJSON != null) {
				mContext.dispatchStatusEventAsync("getFriendsIdsSuccess", userJSON.toString());
			}
		}		
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try
		{
			// A missing or non-integer first argument throws here, lands in the catch below, and
			// nothing is dispatched.
			int socialNetwork = args[0].getAsInt();
			
			switch (socialNetwork) {
				case MCSocial.FACEBOOK:
					MCSFacebook.instance().getFriendsIds(new FriendsCallback(context, socialNetwork));
					break;
				case MCSocial.TWITTER:
					MCSTwitter.instance().getFriendsIds(new FriendsCallback(context, socialNetwork));
					break;
				case MCSocial.ODNOKLASSNIKI:
					MCSOdnoklassniki.instance().getFriendsIds(new FriendsCallback(context, socialNetwork));
					break;
				case MCSocial.MAILRU:
					MCSMailRu.instance().getFriendsIds(new FriendsCallback(context, socialNetwork));
					break;
				case MCSocial.VKONTAKTE:
					MCSVKontakte.instance().getFriendsIds(new FriendsCallback(context, socialNetwork));
					break;
				case MCSocial.GOOGLE_PLUS:
					MCSGooglePlus.instance().getFriendsIds(new FriendsCallback(context, socialNetwork));
					break;
				case MCSocial.GOOGLE_GAMES:
					MCSGoogleGames.instance().getFriendsIds(new FriendsCallback(context, socialNetwork));
					break;
			// An unrecognised code is only logged and no callback is created, so no event is
			// dispatched for the call.
			default:
				Log.e("MCSocial.air", "Unknown social network: " + socialNetwork);
				break;
			}
		}
		catch (Exception e)
		{
			// Every failure in reading arguments or starting the request is printed and swallowed;
			// call returns null either way.
			e.printStackTrace();
		}
		return null;
	}

}
