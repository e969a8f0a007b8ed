/*
 * Implements several MCSocial result callbacks in one object that remembers the FREContext, event
 * base name and social id of the AIR call. All errors go through dispatchError and plain successes
 * through dispatchSuccess. Results that carry data go through dispatchResult, which picks the
 * MCSJsonUtils serialiser by runtime type. Other native functions also call the static helpers
 * directly when they need to attach one extra key and value.
 */
package com.my.mcsocial;

import android.util.Log;

import com.adobe.fre.FREContext;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a network's result into the AIR status event "<event>Success" or "<event>Error" of the
 * function that asked for it.
 */
class MCSEventCallback implements MCSocial.LoginCallback, MCSocial.UserCallback, MCSocial.UserIdsCallback,
		MCSocial.PostOnWallCallback, MCSocial.InviteCallback {

	private final FREContext mContext;
	private final String mEvent;
	private final int mSocialId;

	MCSEventCallback(FREContext context, String event, int socialId) {
		mContext = context;
		mEvent = event;
		mSocialId = socialId;
	}

	static void dispatchError(FREContext context, String event, int socialId, MCSocialException e, String key,
			String value) {
		// If the JSON cannot be built, the error event is still dispatched, with this empty string
		// as its data.
		String data = "";
		try {
			JSONObject json = MCSJsonUtils.getErrorJSONObject(socialId, e);
			// The extra key is optional; a null key leaves only what getErrorJSONObject wrote.
			if (key != null) {
				json.put(key, value);
			}
			data = json.toString();
		} catch (JSONException parseException) {
			Log.e("MCSocial.air", "Fail to serialize error to JSON: " + parseException.getMessage());
		}
		context.dispatchStatusEventAsync(event + "Error", data);
	}

	static void dispatchSuccess(FREContext context, String event, int socialId, String key, String value) {
		try {
			// A plain success carries just the social id, plus the optional key and value.
			JSONObject json = new JSONObject().put("socialId", socialId);
			if (key != null) {
				json.put(key, value);
			}
			context.dispatchStatusEventAsync(event + "Success", json.toString());
		} catch (JSONException e) {
			// Unlike dispatchError, a serialisation failure here dispatches no event at all.
			Log.e("MCSocial.air", event + "Success fail to serialize to JSON");
		}
	}

	@Override
	public void onError(MCSocial social, MCSocialException e) {
		dispatchError(mContext, mEvent, mSocialId, e, null, null);
	}

	@Override
	public void onSuccess(MCSocial social) {
		dispatchSuccess(mContext, mEvent, mSocialId, null, null);
	}

	@Override
	public void onSuccess(MCSocial social, MCSUser user) {
		dispatchResult(user);
	}

	@Override
	public void onSuccess(MCSocial social, List<String> userIds) {
		dispatchResult(userIds);
	}

	@Override
	public void onSuccess(MCSocial social, MCSPost post) {
		dispatchResult(post);
	}

	@Override
	public void onSuccess(MCSocial social, MCSInvite invite) {
		dispatchResult(invite);
	}

	/**
	 * The result as MCSJsonUtils writes it: a user, a post, an invite or a list of user ids.
	 */
	@SuppressWarnings("unchecked")
	private void dispatchResult(Object result) {
		try {
			String data;
			if (result instanceof MCSUser) {
				data = MCSJsonUtils.toJSONString((MCSUser) result);
			} else if (result instanceof MCSPost) {
				data = MCSJsonUtils.toJSONString((MCSPost) result);
			} else if (result instanceof MCSInvite) {
				data = MCSJsonUtils.toJSONString((MCSInvite) result);
			} else {
				data = MCSJsonUtils.getUserIdsJSON((List<String>) result, mSocialId).toString();
			}
			mContext.dispatchStatusEventAsync(mEvent + "Success", data);
		} catch (JSONException e) {
			Log.e("MCSocial.air", mEvent + "Success fail to serialize to JSON");
		}
	}
}
