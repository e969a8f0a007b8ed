// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
// The state behind the stand-in: which APIs are signed in (a "com.google" account of the device, and a
// sign-in resolution of that API answered with RESULT_OK), and the people, achievements and leaderboards of the fixture ("google", FIXTURE.md,
// read from the file named by the system property stub.fixture), which unlocks, steps and scores change.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.google.android.gms.common.api.Api;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServices {
	private static JSONObject sFixture;
	private static final Set<Api> SIGNED_IN = new HashSet<Api>();
	private static final Map<Integer, Api> SIGN_IN_REQUESTS = new HashMap<Integer, Api>();
	private static boolean sHearsResults;
	private static final Map<String, int[]> ACHIEVEMENTS = new HashMap<String, int[]>();
	private static final Map<String, Long> SCORES = new HashMap<String, Long>();

	private StubServices() {
	}

	public static synchronized JSONObject google() {
		if (sFixture == null) {
			sFixture = new JSONObject();
			String file = System.getProperty("stub.fixture");
			try {
				if (file != null) {
					FileInputStream in = new FileInputStream(file);
					sFixture = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
					in.close();
				}
			} catch (Exception e) {
				throw new IllegalStateException("Fail to read the fixture " + file, e);
			}
		}
		JSONObject google = sFixture.optJSONObject("google");
		return google != null ? google : new JSONObject();
	}

	/** The device's first "com.google" account, or null. */
	public static String accountName(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : null;
	}

	/** Whether that API (any, for null) is signed in. */
	public static synchronized boolean isSignedIn(Api api) {
		return api == null ? !SIGNED_IN.isEmpty() : SIGNED_IN.contains(api);
	}

	public static synchronized void signOut(Api api) {
		SIGNED_IN.remove(api);
	}

	/**
	 * The user answers the sign-in screen started with that request code through the activity's
	 * result, which the AIR runtime hands on (the host's @result): RESULT_OK signs the API in.
	 */
	public static synchronized void awaitSignIn(int requestCode, Api api) {
		if (!sHearsResults) {
			sHearsResults = true;
			AndroidActivityWrapper.GetAndroidActivityWrapper().addActivityResultListener(new ActivityResultCallback() {
				@Override
				public void onActivityResult(int code, int resultCode, Intent data) {
					synchronized (StubServices.class) {
						Api answered = SIGN_IN_REQUESTS.remove(code);
						if (answered != null && resultCode == Activity.RESULT_OK) {
							SIGNED_IN.add(answered);
						}
					}
				}
			});
		}
		SIGN_IN_REQUESTS.put(requestCode, api);
	}

	public static JSONArray array(String name) {
		JSONArray array = google().optJSONArray(name);
		return array != null ? array : new JSONArray();
	}

	/** The fixture user whose id or nick is the name, or null. */
	public static JSONObject user(String idOrNick) {
		JSONArray users = array("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (user.optString("id").equals(idOrNick) || user.optString("nick").equals(idOrNick)) {
				return user;
			}
		}
		return null;
	}

	/** The fixture entry of that id in the array, or null. */
	public static JSONObject find(String arrayName, String id) {
		JSONArray array = array(arrayName);
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i).optString("id").equals(id)) {
				return array.optJSONObject(i);
			}
		}
		return null;
	}

	/** {state, current steps} of an achievement of the fixture, or null for an unknown one. */
	public static synchronized int[] achievementState(String id) {
		JSONObject achievement = find("achievements", id);
		if (achievement == null) {
			return null;
		}
		if (!ACHIEVEMENTS.containsKey(id)) {
			// STATE_REVEALED 1, STATE_HIDDEN 2
			ACHIEVEMENTS.put(id, new int[] {achievement.optBoolean("revealed", true) ? 1 : 2, 0});
		}
		return ACHIEVEMENTS.get(id);
	}

	public static synchronized Long score(String leaderboardId) {
		return SCORES.get(leaderboardId);
	}

	/** Keeps the better of the two scores; true when the new one is kept. */
	public static synchronized boolean submitScore(String leaderboardId, long score, boolean ascending) {
		Long best = SCORES.get(leaderboardId);
		if (best == null || (ascending ? score < best : score > best)) {
			SCORES.put(leaderboardId, score);
			return true;
		}
		return false;
	}
}
