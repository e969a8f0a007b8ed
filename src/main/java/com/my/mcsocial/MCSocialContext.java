/*
 * Bridges the AIR runtime to the library. The extension creates a context, which registers an
 * activity-result listener with the AIR activity wrapper and publishes a table of named functions
 * that the script side calls. Activity results are forwarded to MCSLifecycle together with this
 * context's current activity. dispose removes the listener again.
 */
package com.my.mcsocial;

import android.content.Intent;
import android.util.Log;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Native extension context; each instance adds its own activity-result listener and removes it when
 * disposed.
 */
public class MCSocialContext extends FREContext {

	private final ActivityResultCallback mResultListener;

	public MCSocialContext() {
		// Registered once per context, until dispose; results go to MCSLifecycle with the activity
		// this context has when the result arrives.
		mResultListener = new ActivityResultCallback() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				MCSLifecycle.onActivityResult(getActivity(), requestCode, resultCode, data);
			}
		};
		// The wrapper is a singleton, so every live context adds its own listener and each result
		// is forwarded once per live context.
		AndroidActivityWrapper.GetAndroidActivityWrapper().addActivityResultListener(mResultListener);
	}

	@Override
	public void dispose() {
		Log.i(MCSocialExtension.LOG_TAG, "MCSocialContext dispose");
		// Removes the same listener instance the constructor added; without this the wrapper would
		// keep forwarding results to a disposed context.
		AndroidActivityWrapper.GetAndroidActivityWrapper().removeActivityResultListener(mResultListener);
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.i(MCSocialExtension.LOG_TAG, "MCSocialContext getFunctions");

		// A new map is built on every call, and each key is the name the script side uses, bound
		// to a fresh function object.
		Map<String, FREFunction> functionsToSet = new HashMap<String, FREFunction>();

		functionsToSet.put("MCS_onActivate", new MCSOnActivateFunction());
		functionsToSet.put("MCS_onDeactivate", new MCSOnDeactivateFunction());

		functionsToSet.put("MCS_RunWithPush", new MCSRunWithPush());

		functionsToSet.put("MCS_init", new MCSInitFunction());

		functionsToSet.put("MCS_login", new MCSLoginFunction());
		functionsToSet.put("MCS_logout", new MCSLogoutFunction());
		functionsToSet.put("MCS_isLoggedIn", new MCSIsLoggedInFunction());
		functionsToSet.put("MCS_getCurrentUser", new MCSGetCurrentUserFunction());
		functionsToSet.put("MCS_getUser", new MCSGetUserFunction());
		functionsToSet.put("MCS_getUsers", new MCSGetUsersFunction());
		functionsToSet.put("MCS_getFriendsIds", new MCSGetFriendsIdsFunction());
		functionsToSet.put("MCS_postOnWall", new MCSPostOnWallFunction());
		functionsToSet.put("MCS_postOnWallDialog", new MCSPostOnWallDialogFunction());
		functionsToSet.put("MCS_postOnUserWall", new MCSPostOnUserWallFunction());
		functionsToSet.put("MCS_sendInvite", new MCSSendInviteFunction());
		functionsToSet.put("MCS_getAuthInfo", new MCSGetAuthInfoFunction());

		functionsToSet.put("MCS_setParams", new MCSSetParamsFunction());

		functionsToSet.put("MCS_setDebug", new MCSSetDebugFunction());

		// The entries from here on serve single networks rather than the shared MCSocial
		// operations.
		functionsToSet.put("MCS_twitterGetFollowersIds", new MCSTwitterGetFollowersIdsFunction());
		functionsToSet.put("MCS_twitterGetFollowingsIds", new MCSTwitterGetFollowingsIdsFunction());

		functionsToSet.put("MCS_googleIsLoggedIn", new MCSGoogleIsLoggedInFunction());
		functionsToSet.put("MCS_googleGetAccounts", new MCSGoogleGetAccountsFunction());
		functionsToSet.put("MCS_googlePlusGetIdentificationToken", new MCSGooglePlusGetIdentificationTokenFunction());
		functionsToSet.put("MCS_ggAchievementList", new MCSAchievementListFunction());
		functionsToSet.put("MCS_ggAchievement", new MCSAchievementFunction());
		functionsToSet.put("MCS_ggLeaderboardList", new MCSLeaderboardListFunction());
		functionsToSet.put("MCS_ggLeaderboard", new MCSLeaderboardFunction());

		return functionsToSet;
	}

}
