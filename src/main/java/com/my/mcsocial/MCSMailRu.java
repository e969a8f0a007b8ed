/*
 * Implements the Mail.ru REST backend on top of the OAuth base class. setParams or the config
 * reader fills the static app id and private key. instance stays null until both are non-empty.
 * Every API method goes through call, which adds the common parameters, signs the sorted pairs
 * with the user id and private key, sends a GET and turns an error object into an exception.
 * loadUsers, loadFriendsIds and post each build their own parameter map and unpack the JSON
 * answer.
 */
package com.my.mcsocial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Mail.ru backend (social id 4) on the Mail.ru platform REST API, configured by setParams or the
 * <MailRu> element of MCSocial.xml. Calls are signed for the client-server scheme:
 * sig = md5(uid + the sorted "name=value" pairs + private key).
 */
public class MCSMailRu extends MCSOAuthSocial {

	private static final String AUTHORIZE_URL = "https://connect.mail.ru/oauth/authorize";
	private static final String REDIRECT_URL = "https://connect.mail.ru/oauth/success.html";
	private static final String API_URL = "https://www.appsmail.ru/platform/api";

	/**
	 * Static and shared by the single instance; written by setParams or by
	 * ExternalSDK.readSettings.
	 */
	private static String APP_ID, PRIVATE_KEY;
	private static MCSMailRu mInstance;

	/**
	 * Returns null until every parameter is set.
	 */
	public static synchronized MCSMailRu instance() {
		// An instance is created only after both parameters are non-empty, and the same one is
		// returned afterwards even if the parameters change later.
		if (mInstance == null && isEnabled()) {
			mInstance = new MCSMailRu();
		}
		return mInstance;
	}

	static boolean isEnabled() {
		return APP_ID != null && APP_ID.length() > 0 && PRIVATE_KEY != null && PRIVATE_KEY.length() > 0;
	}

	public static void setParams(String appId, String privateKey) {
		MCSLog.v("MCSMailRu.setParams('%s')", appId);
		APP_ID = appId;
		PRIVATE_KEY = privateKey;
	}

	private MCSMailRu() {
		super("Mail.ru");
	}

	@Override
	public int socialId() {
		return MAILRU;
	}

	@Override
	String authorizeUrl() {
		return new MCSUrl(AUTHORIZE_URL).addParam("client_id", APP_ID).addParam("response_type", "token")
				.addParam("redirect_uri", REDIRECT_URL).build();
	}

	@Override
	String redirectUrl() {
		return REDIRECT_URL;
	}

	@Override
	String userIdParameter() {
		return "x_mailru_vid";
	}

	/**
	 * Calls a method of the REST API and returns its answer; an error answer throws.
	 */
	private Object call(String method, Map<String, String> params) throws MCSocialException, IOException, JSONException {
		// These puts change the caller's map, and an entry the caller set under one of these keys
		// is overwritten.
		params.put("method", method);
		params.put("app_id", APP_ID);
		params.put("session_key", accessToken());
		params.put("secure", "0");
		params.put("format", "json");
		StringBuilder signed = new StringBuilder(userId());
		MCSUrl url = new MCSUrl(API_URL);
		// The TreeMap copy orders the pairs by key. For friends.get the signed text is the user id
		// followed by app_id=A, format=json, method=friends.get, secure=0 and session_key=T, all
		// with no separators between them.
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			signed.append(param.getKey()).append('=').append(param.getValue());
			url.addParam(param.getKey(), param.getValue());
		}
		// The sig parameter is added after the loop, so it is not part of the signed text. The md5
		// covers the user id, the sorted pairs and the private key appended at the end.
		Object answer = new JSONTokener(MCSHttpRequest.get(url.addParam("sig", MCSUtils.md5(signed + PRIVATE_KEY)).build()))
				.nextValue();
		// An error answer becomes an exception carrying error_code (-1 when missing) and
		// error_msg. Any other object or array is returned to the caller to cast.
		if (answer instanceof JSONObject && ((JSONObject) answer).has("error")) {
			JSONObject error = ((JSONObject) answer).getJSONObject("error");
			throw new MCSocialException(error.optInt("error_code", -1), error.optString("error_msg"));
		}
		return answer;
	}

	@Override
	List<MCSUser> loadUsers(List<String> ids) throws MCSocialException, IOException, JSONException {
		Map<String, String> params = new TreeMap<String, String>();
		// The ids are sent as one comma-joined uids value; for example, ids 1 and 2 are sent as
		// "1,2".
		params.put("uids", MCSUtils.listToString(ids, ","));
		JSONArray array = (JSONArray) call("users.getInfo", params);
		List<MCSUser> users = new ArrayList<MCSUser>(array.length());
		for (int i = 0; i < array.length(); i++) {
			users.add(MCSMailRuUser.fromJsonObject(array.getJSONObject(i)));
		}
		return users;
	}

	@Override
	List<String> loadFriendsIds() throws MCSocialException, IOException, JSONException {
		JSONArray array = (JSONArray) call("friends.get", new TreeMap<String, String>());
		List<String> ids = new ArrayList<String>(array.length());
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.getString(i));
		}
		return ids;
	}

	@Override
	String post(MCSPost post, String ownerId) throws MCSocialException, IOException, JSONException {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("text", post.message != null ? post.message : "");
		if (post.name != null) {
			params.put("title", post.name);
		}
		if (post.link != null) {
			// The link text falls back to the link itself when the post has no name.
			params.put("link1_text", post.name != null ? post.name : post.link);
			params.put("link1_href", post.link);
		}
		if (post.imageURL != null) {
			params.put("img_url", post.imageURL);
		}
		// A null owner id posts to the current user's stream; otherwise uid2 names the user whose
		// stream receives the post.
		if (ownerId != null) {
			params.put("uid2", ownerId);
		}
		return ((JSONObject) call("stream.post", params)).getString("post_id");
	}

	static class ExternalSDK implements MCSConfig.ExternalSDK {
		@Override
		public String getSdkName() {
			return "MailRu";
		}

		@Override
		public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
			// Only attributes that are present replace the current values, so an empty element
			// keeps whatever setParams set.
			Map<String, String> settings = MCSConfig.readAttributes(parser, getSdkName());
			if (settings.containsKey("AppId")) {
				APP_ID = settings.get("AppId");
			}
			if (settings.containsKey("PrivateKey")) {
				PRIVATE_KEY = settings.get("PrivateKey");
			}
		}
	}
}
