/*
 * Answers an AIR request for a network's token with a getAuthInfo status event. Google+ and Google
 * Play Games deliver the token later through a callback, while the other networks are read at
 * once. Both paths end in dispatch, which turns a missing token into a not-logged-in error.
 */
package com.my.mcsocial;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONException;

/**
 * Native function callable from AIR: the token of the network of the first argument, when it is
 * logged in; event getAuthInfo. Google+ and Google Play Games fetch theirs first.
 */
public class MCSGetAuthInfoFunction implements FREFunction {

	private static void dispatch(FREContext context, int socialId, MCSAuthInfo authInfo) {
		if (authInfo == null) {
			// A null token is reported as MCSNotLoggedInException, so AIR receives an error event
			// rather than an empty success.
			MCSEventCallback.dispatchError(context, "getAuthInfo", socialId, new MCSNotLoggedInException(), null, null);
			return;
		}
		try {
			context.dispatchStatusEventAsync("getAuthInfoSuccess", MCSJsonUtils.getAuthInfoJSONString(authInfo));
		} catch (JSONException e) {
			Log.e("MCSocial.air", "getAuthInfoSuccess fail to serialize to JSON");
		}
	}

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		try {
			final int socialId = args[0].getAsInt();
			// Both Google backends take this same callback type, so one instance serves either
			// branch.
			MCSGooglePlus.GetAuthInfoCallback callback = new MCSGooglePlus.GetAuthInfoCallback() {
				@Override
				public void onResult(MCSAuthInfo authInfo) {
					dispatch(context, socialId, authInfo);
				}
			};
			if (socialId == MCSocial.GOOGLE_PLUS) {
				MCSGooglePlus.instance().getAuthInfoAsync(callback);
			} else if (socialId == MCSocial.GOOGLE_GAMES) {
				MCSGoogleGames.instance().getAuthInfoAsync(callback);
			} else {
				MCSocial social = MCSocial.instance(socialId);
				// Other networks are asked for their token only when isLoggedIn is true; otherwise
				// null goes to dispatch and becomes the error.
				dispatch(context, socialId, social.isLoggedIn() ? social.getAuthInfo() : null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
