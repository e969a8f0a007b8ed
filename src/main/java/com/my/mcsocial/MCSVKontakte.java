/*
 * Fills in MCSOAuthSocial's hooks for VK: the authorize URL asks for the friends and wall scopes
 * with response_type token, and the logged-in user's id comes back as the user_id redirect
 * parameter. Each data method builds an MCSUrl from API_URL plus a method name, and call appends
 * the token and version, fetches the URL and unwraps "response". Each method then casts that
 * response to the JSON shape it expects.
 */
package com.my.mcsocial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * VKontakte backend (social id 5) on the VK API methods, configured by setParams or the
 * <VKontakte> element of MCSocial.xml. An API error becomes an MCSocialException with its code and
 * message.
 */
public class MCSVKontakte extends MCSOAuthSocial {

	private static final String AUTHORIZE_URL = "https://oauth.vk.com/authorize";
	private static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";
	private static final String API_URL = "https://api.vk.com/method/";
	/**
	 * Sent both when authorizing and with every API call.
	 */
	private static final String API_VERSION = "5.131";

	/**
	 * The only parameter that isEnabled requires.
	 */
	private static String APP_ID;
	private static MCSVKontakte mInstance;

	/**
	 * Returns null until the app id is set.
	 */
	public static synchronized MCSVKontakte instance() {
		if (mInstance == null && isEnabled()) {
			mInstance = new MCSVKontakte();
		}
		return mInstance;
	}

	static boolean isEnabled() {
		return APP_ID != null && APP_ID.length() > 0;
	}

	public static void setParams(String appId) {
		MCSLog.v("MCSVKontakte.setParams('%s')", appId);
		APP_ID = appId;
	}

	private MCSVKontakte() {
		super("VKontakte");
	}

	@Override
	public int socialId() {
		return VKONTAKTE;
	}

	@Override
	String authorizeUrl() {
		// Parameters are appended in this order, each URL-encoded, after a "?" because
		// AUTHORIZE_URL has none.
		return new MCSUrl(AUTHORIZE_URL).addParam("client_id", APP_ID).addParam("scope", "friends,wall")
				.addParam("redirect_uri", REDIRECT_URL).addParam("display", "mobile").addParam("v", API_VERSION)
				.addParam("response_type", "token").build();
	}

	@Override
	String redirectUrl() {
		return REDIRECT_URL;
	}

	@Override
	String userIdParameter() {
		return "user_id";
	}

	/**
	 * Calls an API method and returns its "response"; an "error" answer throws.
	 */
	private Object call(MCSUrl url) throws MCSocialException, IOException, JSONException {
		// access_token and v are appended last, so each caller adds only its method's own
		// parameters; the MCSUrl passed in is changed.
		JSONObject answer = new JSONObject(MCSHttpRequest.get(url.addParam("access_token", accessToken())
				.addParam("v", API_VERSION).build()));
		if (answer.has("error")) {
			JSONObject error = answer.getJSONObject("error");
			// A missing error_code gives -1, and a missing error_msg gives an empty message.
			throw new MCSocialException(error.optInt("error_code", -1), error.optString("error_msg"));
		}
		// If the answer has neither "error" nor "response", get throws JSONException, which
		// execute reports.
		return answer.get("response");
	}

	@Override
	List<MCSUser> loadUsers(List<String> ids) throws MCSocialException, IOException, JSONException {
		// The ids are joined with a comma separator; the response must be an array and may hold
		// fewer users than ids asked for.
		JSONArray array = (JSONArray) call(new MCSUrl(API_URL + "users.get").addParam("user_ids", MCSUtils.listToString(ids, ","))
				.addParam("fields", "nickname,sex,bdate,city,country,photo_50,photo_100,photo_200"));
		List<MCSUser> users = new ArrayList<MCSUser>(array.length());
		for (int i = 0; i < array.length(); i++) {
			users.add(MCSVKontakteUser.fromJsonObject(array.getJSONObject(i)));
		}
		return users;
	}

	@Override
	List<String> loadFriendsIds() throws MCSocialException, IOException, JSONException {
		// friends.get answers with an object whose "items" array holds the ids.
		JSONArray items = ((JSONObject) call(new MCSUrl(API_URL + "friends.get"))).getJSONArray("items");
		List<String> ids = new ArrayList<String>(items.length());
		for (int i = 0; i < items.length(); i++) {
			// getString gives the text form of each numeric id.
			ids.add(items.getString(i));
		}
		return ids;
	}

	/**
	 * The link goes as the post's attachment.
	 */
	@Override
	String post(MCSPost post, String ownerId) throws MCSocialException, IOException, JSONException {
		// A null owner means the logged-in user's own wall.
		MCSUrl url = new MCSUrl(API_URL + "wall.post").addParam("owner_id", ownerId != null ? ownerId : userId())
				.addParam("message", post.message != null ? post.message : "");
		if (post.link != null) {
			// The link is sent as the post's attachment.
			url.addParam("attachments", post.link);
		}
		// The new post's id is read from post_id as a string.
		return ((JSONObject) call(url)).getString("post_id");
	}

	static class ExternalSDK implements MCSConfig.ExternalSDK {
		@Override
		public String getSdkName() {
			return "VKontakte";
		}

		@Override
		public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
			Map<String, String> settings = MCSConfig.readAttributes(parser, getSdkName());
			if (settings.containsKey("AppId")) {
				// Overwrites APP_ID only when the attribute is present.
				APP_ID = settings.get("AppId");
			}
		}
	}
}
