/*
 * Reports social-network events by queuing action maps on MRGSTransferManager: invites, logins,
 * posts, friend counts and user profiles. Each method builds a "POST" payload naming the network,
 * wraps it with an action under "GET", adds it to the sending buffer and then logs a verbose line.
 * The constants give network names callers can pass as the social argument. The overload taking
 * MRGSSocialUserInfo converts it to a Bundle and goes through the Bundle version.
 */
package ru.pelraro.mrgservice;

import android.os.Bundle;

public class MRGSSocial {

	/**
	 * Values passed as the social argument and sent unchanged in the payload.
	 */
	public static final String FACEBOOK = "facebook";
	public static final String TWITTER = "twitter";
	public static final String VKONTAKTE = "vkontakte";
	public static final String GOOGLE_PLUS = "google_plus";
	public static final String GOOGLE_GAMES = "google_games";
	public static final String ODNOKLASSNIKI = "odnoklassniki";
	public static final String MY_COM = "mycom";
	public static final String MAILRU = "mailru";

	public static void onInvite(String social, int invitedCount) {
		MRGSLog.function(true);
		MRGSMap params = new MRGSMap();
		params.put("social", social);
		params.put("invitedCount", invitedCount);

		MRGSMap sendInfo = new MRGSMap();
		sendInfo.put("GET", new MRGSMap("action", "socialInvite"));
		sendInfo.put("POST", params);
		MRGSTransferManager.addToSendingBuffer(sendInfo);

		// Logged once the event is buffered; no server reply is awaited here.
		MRGSLog.v("Social invite event has successfully sent");
	}

	public static void onLogin(String social) {
		MRGSLog.function(true);
		MRGSMap params = new MRGSMap();
		params.put("social", social);

		MRGSMap sendInfo = new MRGSMap();
		sendInfo.put("GET", new MRGSMap("action", "socialLogin"));
		sendInfo.put("POST", params);
		MRGSTransferManager.addToSendingBuffer(sendInfo);

		MRGSLog.v("Social login event has successfully sent");
	}

	public static void onPost(String social, String postId) {
		MRGSLog.function(true);
		MRGSMap params = new MRGSMap();
		params.put("social", social);
		params.put("postId", postId);

		MRGSMap sendInfo = new MRGSMap();
		sendInfo.put("GET", new MRGSMap("action", "socialPost"));
		sendInfo.put("POST", params);
		MRGSTransferManager.addToSendingBuffer(sendInfo);

		MRGSLog.v("Social post event has successfully sent");
	}

	public static void setFriends(String social, int count, Bundle data) {
		MRGSLog.function(true);
		MRGSMap params = new MRGSMap();
		params.put("social", social);
		params.put("count", count);
		// Bundle keys are copied after social and count, so a bundle key named "social" or "count"
		// replaces those values; a null bundle sends only the two.
		if (data != null)
			for (String key : data.keySet())
			{
				params.put(key, data.get(key));
			}

		MRGSMap sendInfo = new MRGSMap();
		sendInfo.put("GET", new MRGSMap("action", "socialFriends"));
		sendInfo.put("POST", params);
		MRGSTransferManager.addToSendingBuffer(sendInfo);

		MRGSLog.v("Social friends has successfully sent");
	}

	public static void setUserInfo(Bundle params) {
		MRGSLog.function(true);

		// Only keys present in the bundle are sent, each renamed with a social prefix; for
		// example, a bundle holding only userId "42" sends just {socialUserId: "42"}.
		MRGSMap sendParams = new MRGSMap();
		if (params.containsKey("social"))
			sendParams.put("social", params.getString("social"));
		if (params.containsKey("userId"))
			sendParams.put("socialUserId", params.getString("userId"));
		if (params.containsKey("name"))
			sendParams.put("socialName", params.getString("name"));
		if (params.containsKey("nick"))
			sendParams.put("socialNick", params.getString("nick"));
		if (params.containsKey("avatarUrl"))
			sendParams.put("socialAvatarUrl", params.getString("avatarUrl"));
		if (params.containsKey("birthDate"))
			sendParams.put("socialBirthDate", params.getString("birthDate"));
		if (params.containsKey("gender"))
			sendParams.put("socialGender", params.getString("gender"));
		if (params.containsKey("accessToken"))
			sendParams.put("socialAccessToken", params.getString("accessToken"));
		if (params.containsKey("tokenSecret"))
			sendParams.put("socialTokenSecret", params.getString("tokenSecret"));
		// Read with getLong, so the value must have been stored as a long, which
		// MRGSSocialUserInfo.toBundle does.
		if (params.containsKey("expirationDate"))
			sendParams.put("socialExpirationDate", params.getLong("expirationDate"));

		MRGSMap sendInfo = new MRGSMap();
		sendInfo.put("GET", new MRGSMap("action", "socialUser"));
		sendInfo.put("POST", sendParams);
		MRGSTransferManager.addToSendingBuffer(sendInfo);

		MRGSLog.v("Social user info has been sent");
	}

	public static void setUserInfo(MRGSSocialUserInfo params) {
		// toBundle writes every key, so all of them reach the Bundle version, null strings
		// included.
		Bundle b = params.toBundle();
		if (b != null)
			setUserInfo(b);
	}
}
