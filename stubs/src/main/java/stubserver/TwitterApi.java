// Part of the stand-in server (stubs/): Twitter's OAuth 1.0a endpoints and the REST API 1.1 calls that
// twitter4j makes, as Twitter's public documentation describes them. Each request's HMAC-SHA1 signature
// is checked with the consumer secret that the fixture names ("twitter": {"consumers": {key: secret}},
// README.md) and the token secret this server issued.
package stubserver;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

class TwitterApi implements StubServer.Api {
	private static final String NETWORK = "twitter";
	/** token -> {secret, userId (null for a request token), callback} */
	private final Map<String, String[]> mTokens = new HashMap<String, String[]>();
	private final Map<String, String> mVerifiers = new HashMap<String, String>();
	private long mNextTweet = 5000;

	@Override
	public synchronized void handle(StubServer.Call call) throws Exception {
		if (call.path.equals("/oauth/authorize")) {
			// Twitter shows a sign-in page here; this stub signs in at once as the fixture user
			// named by stub_user, and denies when that parameter is missing or unknown.
			String[] request = mTokens.get(call.params.get("oauth_token"));
			String userId = call.params.get("stub_user");
			if (request == null) {
				call.send(400, "text/plain", "Invalid request token");
			} else if (userId == null || StubServer.user(NETWORK, userId) == null) {
				call.redirect(request[2] + "?denied=" + call.params.get("oauth_token"));
			} else {
				String verifier = StubServer.issueToken(NETWORK + "-verifier", userId);
				mVerifiers.put(verifier, userId);
				call.redirect(request[2] + "?oauth_token=" + call.params.get("oauth_token") + "&oauth_verifier=" + verifier);
			}
			return;
		}
		// Unlike Twitter, oauth_timestamp and oauth_nonce are not checked, so a signed request can
		// be sent again.
		Map<String, String> oauth = authorization(call.header("Authorization"));
		String[] token = mTokens.get(oauth.get("oauth_token"));
		if (!signatureMatches(call, oauth, token == null ? "" : token[0])) {
			call.json(401, errors(32, "Could not authenticate you."));
			return;
		}
		if (call.path.equals("/oauth/request_token")) {
			String requestToken = StubServer.issueToken(NETWORK + "-request", null);
			mTokens.put(requestToken, new String[] {StubServer.issueToken(NETWORK + "-secret", null), null,
					oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : call.params.get("oauth_callback")});
			call.send(200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret="
					+ mTokens.get(requestToken)[0] + "&oauth_callback_confirmed=true");
		} else if (call.path.equals("/oauth/access_token")) {
			String userId = mVerifiers.remove(oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier")
					: call.params.get("oauth_verifier"));
			if (token == null || userId == null) {
				call.json(401, errors(89, "Invalid or expired token."));
				return;
			}
			mTokens.remove(oauth.get("oauth_token"));
			String accessToken = StubServer.issueToken(NETWORK, userId);
			String secret = StubServer.issueToken(NETWORK + "-secret", userId);
			mTokens.put(accessToken, new String[] {secret, userId, null});
			StubServer.log(NETWORK, "login", new JSONObject().put("user", userId));
			call.send(200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + secret
					+ "&user_id=" + userId + "&screen_name=" + StubServer.user(NETWORK, userId).optString("nick"));
		} else if (token == null || token[1] == null) {
			call.json(401, errors(89, "Invalid or expired token."));
		} else {
			api(call, token[1]);
		}
	}

	private void api(StubServer.Call call, String me) throws Exception {
		String path = call.path.replaceFirst("^/1\\.1/", "").replaceFirst("\\.json$", "");
		if (path.equals("account/verify_credentials")) {
			call.json(200, twitterUser(StubServer.user(NETWORK, me)));
		} else if (path.equals("users/show")) {
			// Only user_id is read; Twitter also accepts screen_name here.
			JSONObject user = StubServer.user(NETWORK, call.params.get("user_id"));
			call.json(user != null ? 200 : 404, user != null ? twitterUser(user) : errors(50, "User not found."));
		} else if (path.equals("users/lookup")) {
			JSONArray users = new JSONArray();
			// As in users/show, screen_name is not read, and user_id must be present.
			for (String id : call.params.get("user_id").split(",")) {
				if (StubServer.user(NETWORK, id) != null) {
					users.put(twitterUser(StubServer.user(NETWORK, id)));
				}
			}
			call.json(users.length() > 0 ? 200 : 404, users.length() > 0 ? users : errors(17, "No user matches for specified terms."));
		} else if (path.equals("followers/ids") || path.equals("friends/ids")) {
			// user_id, screen_name, cursor and count are ignored: the signed-in user's whole list
			// comes in one page with both cursors 0, where Twitter pages and can list any user.
			List<String> ids = StubServer.list(NETWORK, path.startsWith("followers") ? "followers" : "followings", me);
			JSONArray array = new JSONArray();
			for (String id : ids) {
				array.put(Long.parseLong(id));
			}
			call.json(200, new JSONObject().put("ids", array).put("next_cursor", 0).put("previous_cursor", 0));
		} else if (path.equals("statuses/update") || path.equals("statuses/update_with_media")) {
			long id = mNextTweet++;
			JSONObject tweet = new JSONObject().put("id", id).put("id_str", String.valueOf(id))
					.put("text", call.params.get("status")).put("created_at", date(new Date()))
					.put("user", twitterUser(StubServer.user(NETWORK, me)));
			JSONObject record = new JSONObject().put("id", id).put("from", me).put("status", call.params.get("status"));
			if (call.params.containsKey("media[]")) {
				record.put("media", call.params.get("media[]"));
			}
			StubServer.log(NETWORK, "tweet", record);
			call.json(200, tweet);
		} else {
			call.json(404, errors(34, "Sorry, that page does not exist."));
		}
	}

	private static JSONObject errors(int code, String message) throws Exception {
		return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
	}

	private static String date(Date date) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(date);
	}

	private static JSONObject twitterUser(JSONObject user) throws Exception {
		String id = user.getString("id");
		JSONObject json = new JSONObject().put("id", Long.parseLong(id)).put("id_str", id)
				.put("name", (user.optString("firstName") + " " + user.optString("lastName")).trim())
				.put("screen_name", user.optString("nick", "user" + id)).put("created_at", date(new Date(0)));
		json.put("location", user.has("city") ? user.optString("city") + (user.has("country") ? ", " + user.optString("country") : "")
				: user.optString("country", ""));
		// A user without a picture has Twitter's default one.
		String avatar = user.optString("avatar", "https://abs.twimg.com/sticky/default_profile_images/default_profile_normal.png");
		return json.put("profile_image_url_https", avatar).put("profile_image_url", avatar);
	}

	private static Map<String, String> authorization(String header) throws Exception {
		Map<String, String> oauth = new HashMap<String, String>();
		if (header != null && header.startsWith("OAuth ")) {
			for (String pair : header.substring(6).split(",")) {
				String[] parts = pair.trim().split("=", 2);
				if (parts.length == 2) {
					oauth.put(java.net.URLDecoder.decode(parts[0], "UTF-8"),
							java.net.URLDecoder.decode(parts[1].replaceAll("^\"|\"$", ""), "UTF-8"));
				}
			}
		}
		return oauth;
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** OAuth 1.0a HMAC-SHA1 over the method, the URL and the sorted parameters. */
	private static boolean signatureMatches(StubServer.Call call, Map<String, String> oauth, String tokenSecret)
			throws Exception {
		JSONObject consumers = StubServer.fixture.optJSONObject(NETWORK) != null
				? StubServer.fixture.optJSONObject(NETWORK).optJSONObject("consumers") : null;
		String consumerSecret = consumers != null ? consumers.optString(String.valueOf(oauth.get("oauth_consumer_key")), null) : null;
		if (consumerSecret == null || !oauth.containsKey("oauth_signature")) {
			return false;
		}
		Map<String, String> params = new TreeMap<String, String>();
		for (Map.Entry<String, String> param : call.formParams.entrySet()) {
			params.put(encode(param.getKey()), encode(param.getValue()));
		}
		for (Map.Entry<String, String> param : oauth.entrySet()) {
			if (!param.getKey().equals("oauth_signature") && !param.getKey().equals("realm")) {
				params.put(encode(param.getKey()), encode(param.getValue()));
			}
		}
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			normalized.append(normalized.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
		}
		String base = call.method + "&" + encode("https://" + call.host + call.path) + "&" + encode(normalized.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
		return java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))).equals(oauth.get("oauth_signature"));
	}
}
