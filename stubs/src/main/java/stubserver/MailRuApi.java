// Part of the stand-in server (stubs/): Mail.ru's OAuth 2.0 page (connect.mail.ru, implicit flow) and its
// platform REST API (www.appsmail.ru/platform/api), as Mail.ru's public documentation describes them.
// Calls are checked against the session key this server issued and signed with the app's private key,
// which the fixture names ("mailru": {"apps": {appId: privateKey}}, README.md).
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class MailRuApi implements StubServer.Api {
	private static final String NETWORK = "mailru";
	private int mNextPost = 7000;

	@Override
	public synchronized void handle(StubServer.Call call) throws Exception {
		Map<String, String> params = call.params;
		if (call.path.equals("/oauth/authorize")) {
			String userId = params.get("stub_user");
			String redirect = params.get("redirect_uri");
			if (userId == null || StubServer.user(NETWORK, userId) == null) {
				// Neither redirect passes back a state parameter, which the OAuth 2.0 implicit
				// flow requires when the request carried one.
				call.redirect(redirect + "#error=access_denied&error_description=The+user+denied+access");
			} else {
				call.redirect(redirect + "#access_token=" + StubServer.issueToken(NETWORK, userId)
						+ "&token_type=bearer&expires_in=86400&x_mailru_vid=" + userId);
			}
		} else if (call.path.equals("/platform/api")) {
			call.json(200, api(params));
		} else {
			call.send(404, "text/plain", "not found");
		}
	}

	private static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
	}

	private Object api(Map<String, String> params) throws Exception {
		String me = StubServer.userOf(params.get("session_key"));
		if (me == null) {
			return error(102, "Session expired or invalid");
		}
		JSONObject apps = StubServer.fixture.getJSONObject(NETWORK).optJSONObject("apps");
		Map<String, String> sorted = new TreeMap<String, String>(params);
		sorted.remove("sig");
		// Only the client-server scheme is checked here: md5 of the user id, the sorted pairs and
		// the private key. A server-server call (secure=1) signed as md5 of the sorted pairs and
		// the app's secret key gets error 104 here, unlike the platform API, which accepts that
		// scheme.
		StringBuilder signed = new StringBuilder(me);
		for (Map.Entry<String, String> param : sorted.entrySet()) {
			signed.append(param.getKey()).append('=').append(param.getValue());
		}
		String privateKey = apps != null ? apps.optString(String.valueOf(params.get("app_id")), null) : null;
		if (privateKey == null || !OkApi.md5(signed + privateKey).equals(params.get("sig"))) {
			return error(104, "Invalid signature");
		}
		String method = params.get("method");
		List<String> friends = StubServer.list(NETWORK, "friends", me);
		if ("users.getInfo".equals(method)) {
			JSONArray users = new JSONArray();
			for (String id : params.get("uids").split(",")) {
				JSONObject user = StubServer.user(NETWORK, id);
				if (user != null) {
					users.put(mailRuUser(user));
				}
			}
			return users;
		}
		if ("friends.get".equals(method)) {
			return new JSONArray(friends);
		}
		if ("stream.post".equals(method)) {
			String owner = params.containsKey("uid2") ? params.get("uid2") : me;
			if (!owner.equals(me) && !friends.contains(owner)) {
				return error(203, "Access to this object is denied");
			}
			String postId = String.valueOf(mNextPost++);
			JSONObject record = new JSONObject(params).put("from", me).put("post_id", postId);
			for (String key : new String[] {"session_key", "sig", "secure", "format", "method", "app_id"}) {
				record.remove(key);
			}
			StubServer.log(NETWORK, "stream", record);
			return new JSONObject().put("post_id", postId);
		}
		return error(3, "Unknown method called");
	}

	private static JSONObject mailRuUser(JSONObject user) throws Exception {
		JSONObject json = new JSONObject().put("uid", user.getString("id"))
				.put("first_name", user.optString("firstName")).put("last_name", user.optString("lastName"))
				.put("nick", user.optString("nick"));
		if (user.has("gender")) {
			json.put("sex", "female".equals(user.optString("gender")) ? 1 : 0);
		}
		String[] date = user.optString("birthday").split("-");
		if (date.length >= 2) {
			json.put("birthday", date.length == 3 ? date[2] + "." + date[1] + "." + date[0] : date[1] + "." + date[0]);
		}
		if (user.has("country") || user.has("city")) {
			json.put("location", new JSONObject().put("country", new JSONObject().put("name", user.optString("country")))
					.put("city", new JSONObject().put("name", user.optString("city"))));
		}
		if (user.has("avatar")) {
			for (String size : new String[] {"50", "128", "190"}) {
				json.put("pic_" + size, user.getString("avatar") + "?size=" + size);
			}
		}
		return json;
	}
}
