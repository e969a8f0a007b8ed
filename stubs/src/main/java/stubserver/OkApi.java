// Part of the stand-in server (stubs/): Odnoklassniki's OAuth 2.0 pages (connect.ok.ru) and REST API
// (api.ok.ru: token.do and fb.do), as the network's public documentation describes them. The app's secret
// key comes with its token requests; fb.do calls must be signed with it. Fixture extras (README.md):
// "expired" users get a first access token that has expired; "noRefresh" users' refresh is refused.
package stubserver;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class OkApi implements StubServer.Api {
	private static final String NETWORK = "odnoklassniki";
	private final Map<String, String> mCodes = new HashMap<String, String>();
	private final Map<String, String> mRefreshTokens = new HashMap<String, String>();
	private final Map<String, String> mSecrets = new HashMap<String, String>();
	private final Set<String> mExpired = new HashSet<String>();
	private final Set<String> mExpiredOnce = new HashSet<String>();

	@Override
	public synchronized void handle(StubServer.Call call) throws Exception {
		Map<String, String> params = call.params;
		String redirect = params.get("redirect_uri");
		if (call.path.equals("/oauth/authorize")) {
			String userId = params.get("stub_user");
			// Neither redirect passes back a state parameter, which OAuth 2.0 requires when the
			// request carried one.
			if (userId == null || StubServer.user(NETWORK, userId) == null) {
				call.redirect(redirect + "?error=access_denied");
			} else {
				String code = StubServer.issueToken(NETWORK + "-code", userId);
				mCodes.put(code, userId);
				call.redirect(redirect + "?code=" + code);
			}
		} else if (call.path.equals("/oauth/token.do")) {
			String userId = "refresh_token".equals(params.get("grant_type")) ? mRefreshTokens.get(params.get("refresh_token"))
					: mCodes.remove(params.get("code"));
			if (userId == null || ("refresh_token".equals(params.get("grant_type")) && listed("noRefresh", userId))) {
				call.json(400, new JSONObject().put("error", "invalid_grant"));
				return;
			}
			String token = StubServer.issueToken(NETWORK, userId);
			// Any client_secret is accepted and stored as this token's secret for checking fb.do
			// signatures, unlike Odnoklassniki, which checks the secret against the registered
			// application.
			mSecrets.put(token, params.get("client_secret"));
			JSONObject answer = new JSONObject().put("access_token", token).put("token_type", "session");
			if (!"refresh_token".equals(params.get("grant_type"))) {
				String refresh = StubServer.issueToken(NETWORK + "-refresh", userId);
				mRefreshTokens.put(refresh, userId);
				answer.put("refresh_token", refresh);
				if (listed("expired", userId) && mExpiredOnce.add(userId)) {
					mExpired.add(token);
				}
			}
			StubServer.log(NETWORK, "token", new JSONObject().put("user", userId).put("grant_type", params.get("grant_type")));
			call.json(200, answer);
		} else if (call.path.equals("/fb.do")) {
			call.json(200, api(params));
		} else {
			call.send(404, "text/plain", "not found");
		}
	}

	private static boolean listed(String list, String userId) {
		JSONArray users = StubServer.fixture.optJSONObject(NETWORK) != null
				? StubServer.fixture.optJSONObject(NETWORK).optJSONArray(list) : null;
		for (int i = 0; users != null && i < users.length(); i++) {
			if (userId.equals(users.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("error_code", code).put("error_msg", message).put("error_data", JSONObject.NULL);
	}

	private Object api(Map<String, String> params) throws Exception {
		String token = params.get("access_token");
		String me = StubServer.userOf(token);
		if (me == null || mExpired.contains(token)) {
			return error(102, "PARAM_SESSION_EXPIRED : Session expired");
		}
		Map<String, String> sorted = new TreeMap<String, String>(params);
		sorted.remove("sig");
		sorted.remove("access_token");
		StringBuilder base = new StringBuilder();
		for (Map.Entry<String, String> param : sorted.entrySet()) {
			base.append(param.getKey()).append('=').append(param.getValue());
		}
		if (!md5(base + md5(token + mSecrets.get(token))).equals(params.get("sig"))) {
			return error(104, "PARAM_SIGNATURE : Invalid signature");
		}
		String method = params.get("method");
		// Any fields parameter is ignored and the whole fixed set okUser builds is returned,
		// unlike the REST API, which limits the answer to the fields asked for.
		if ("users.getCurrentUser".equals(method)) {
			return okUser(StubServer.user(NETWORK, me));
		}
		if ("users.getInfo".equals(method)) {
			JSONArray users = new JSONArray();
			for (String id : params.get("uids").split(",")) {
				if (StubServer.user(NETWORK, id) != null) {
					users.put(okUser(StubServer.user(NETWORK, id)));
				}
			}
			return users;
		}
		List<String> friends = StubServer.list(NETWORK, "friends", me);
		if ("friends.get".equals(method)) {
			return new JSONArray(friends);
		}
		if ("friends.appInvite".equals(method)) {
			JSONArray errors = new JSONArray();
			JSONArray invited = new JSONArray();
			for (String id : params.get("uids").split(",")) {
				if (friends.contains(id)) {
					invited.put(id);
				} else {
					errors.put(new JSONObject().put("uid", id).put("error_code", 455).put("error_msg", "not a friend"));
				}
			}
			StubServer.log(NETWORK, "appInvite", new JSONObject().put("from", me).put("uids", invited)
					.put("text", params.get("text")).put("devices", params.get("devices")));
			return new JSONObject().put("count", invited.length()).put("errors", errors);
		}
		return error(3, "METHOD : Method not found");
	}

	private static JSONObject okUser(JSONObject user) throws Exception {
		JSONObject json = new JSONObject().put("uid", user.getString("id"));
		json.putOpt("first_name", user.optString("firstName", null));
		json.putOpt("last_name", user.optString("lastName", null));
		json.put("name", (user.optString("firstName") + " " + user.optString("lastName")).trim());
		json.putOpt("gender", user.optString("gender", null));
		json.putOpt("birthday", user.optString("birthday", null));
		if (user.has("country") || user.has("city")) {
			json.put("location", new JSONObject().putOpt("country", user.optString("country", null))
					.putOpt("city", user.optString("city", null)));
		}
		if (user.has("avatar")) {
			for (String size : new String[] {"50x50", "128x128", "190x190", "640x480"}) {
				json.put("pic" + size, user.getString("avatar") + "?size=" + size);
			}
		}
		return json;
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
