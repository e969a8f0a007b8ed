// Part of the stand-in server (stubs/): the Facebook Graph API v2.2 and the dialog pages the Facebook SDK
// 3.x opens (oauth, feed, apprequests), as Facebook's public documentation describes them.
package stubserver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class FacebookApi implements StubServer.Api {
	private static final String NETWORK = "facebook";
	private final Map<String, Set<String>> mGranted = new HashMap<String, Set<String>>();
	private int mNextId = 1000;

	@Override
	public void handle(StubServer.Call call) throws Exception {
		String path = call.path.replaceAll("/+", "/").replaceFirst("^/v2\\.\\d+", "");
		if (path.startsWith("/dialog/")) {
			call.redirect(dialog(path.substring(8), call.params));
			return;
		}
		if (path.equals("") || path.equals("/")) {
			call.json(200, batch(call.params));
			return;
		}
		// Any fields parameter is ignored, so a user always comes back with the whole fixed set
		// graphUser builds, unlike the Graph API, which returns only the fields asked for.
		Object[] result = graph(call.method, path.substring(1), call.params);
		call.json((Integer) result[0], result[1]);
	}

	private synchronized String nextId() {
		return String.valueOf(mNextId++);
	}

	private String dialog(String name, Map<String, String> params) throws Exception {
		String redirect = params.get("redirect_uri");
		if (name.equals("oauth")) {
			String userId = params.get("stub_user");
			if (userId == null || StubServer.user(NETWORK, userId) == null) {
				return redirect + "?error=access_denied&error_code=200&error_reason=user_denied"
						+ "&error_description=Permissions+error";
			}
			Set<String> granted = granted(userId);
			for (String scope : params.containsKey("scope") ? params.get("scope").split(",") : new String[0]) {
				if (scope.trim().length() > 0) {
					granted.add(scope.trim());
				}
			}
			String token = StubServer.issueToken(NETWORK, userId);
			StubServer.log(NETWORK, "login", new JSONObject().put("user", userId).put("scopes", new JSONArray(granted)));
			return redirect + "#access_token=" + token + "&expires_in=5183999&granted_scopes="
					+ URLEncoder.encode(join(granted), "UTF-8") + "&denied_scopes=";
		}
		String userId = StubServer.userOf(params.get("access_token"));
		if (userId == null || !params.containsKey("stub_user")) {
			return redirect + "?error_code=4201&error_message=User+canceled+the+Dialog+flow";
		}
		JSONObject record = new JSONObject(params).put("from", userId);
		record.remove("access_token");
		record.remove("stub_user");
		if (name.equals("feed")) {
			String postId = (params.containsKey("to") ? params.get("to") : userId) + "_" + nextId();
			StubServer.log(NETWORK, "feed", record.put("id", postId));
			return redirect + "?post_id=" + postId;
		}
		if (name.equals("apprequests")) {
			String requestId = nextId();
			StubServer.log(NETWORK, "apprequests", record.put("request", requestId));
			StringBuilder location = new StringBuilder(redirect + "?request=" + requestId);
			String[] to = params.containsKey("to") ? params.get("to").split(",") : new String[0];
			for (int i = 0; i < to.length; i++) {
				location.append("&to%5B").append(i).append("%5D=").append(to[i]);
			}
			return location.toString();
		}
		return redirect + "?error_code=100&error_message=Unknown+dialog";
	}

	private JSONArray batch(Map<String, String> params) throws Exception {
		JSONArray requests = new JSONArray(params.get("batch"));
		JSONArray responses = new JSONArray();
		for (int i = 0; i < requests.length(); i++) {
			JSONObject request = requests.getJSONObject(i);
			String url = request.getString("relative_url").replaceFirst("^/", "").replaceFirst("^v2\\.\\d+/", "");
			Map<String, String> entry = new LinkedHashMap<String, String>();
			if (params.containsKey("access_token")) {
				entry.put("access_token", params.get("access_token"));
			}
			int query = url.indexOf('?');
			StubServer.parseQuery(query >= 0 ? url.substring(query + 1) : null, entry);
			StubServer.parseQuery(request.optString("body", null), entry);
			Object[] result = graph(request.optString("method", "GET"), query >= 0 ? url.substring(0, query) : url, entry);
			// The headers array is left empty, unlike the Graph API, whose batch responses list
			// each response header as a name and value pair.
			responses.put(new JSONObject().put("code", result[0]).put("headers", new JSONArray())
					.put("body", result[1].toString()));
		}
		return responses;
	}

	private static Object[] error(int status, int code, String type, String message) throws Exception {
		return new Object[] {status, new JSONObject().put("error",
				new JSONObject().put("message", message).put("type", type).put("code", code))};
	}

	private Object[] graph(String method, String path, Map<String, String> params) throws Exception {
		String me = StubServer.userOf(params.get("access_token"));
		if (me == null) {
			return error(400, 190, "OAuthException", "Invalid OAuth access token.");
		}
		String[] parts = path.split("/");
		String id = parts[0].equals("me") ? me : parts[0];
		if (method.equals("GET")) {
			if (parts.length == 1) {
				JSONObject user = StubServer.user(NETWORK, id);
				return user != null ? new Object[] {200, graphUser(user)}
						: error(400, 100, "GraphMethodException", "Unsupported get request.");
			}
			if (parts[1].equals("friends")) {
				JSONArray friends = new JSONArray();
				// Every listed friend with a fixture entry is returned, whatever scopes were
				// granted, unlike Graph API v2.x, which needs user_friends and returns only
				// friends who also use the app.
				for (String friend : StubServer.list(NETWORK, "friends", id)) {
					if (StubServer.user(NETWORK, friend) != null) {
						friends.put(graphUser(StubServer.user(NETWORK, friend)));
					}
				}
				return new Object[] {200, new JSONObject().put("data", friends)};
			}
			if (parts[1].equals("permissions")) {
				JSONArray data = new JSONArray();
				for (String scope : granted(me)) {
					data.put(new JSONObject().put("permission", scope).put("status", "granted"));
				}
				return new Object[] {200, new JSONObject().put("data", data)};
			}
		} else if (method.equals("POST") && parts.length == 2 && id.equals(me)) {
			if ((parts[1].equals("feed") || parts[1].equals("photos")) && !granted(me).contains("publish_actions")) {
				return error(403, 200, "OAuthException", "(#200) The user hasn't authorized the application to perform this action");
			}
			// Apart from the publish_actions check, a POST to any edge of the user's own node is
			// accepted and logged with whatever fields came, unlike the Graph API, which rejects
			// unknown edges.
			JSONObject record = new JSONObject(params).put("from", me);
			record.remove("access_token");
			String postId = me + "_" + nextId();
			StubServer.log(NETWORK, parts[1], record.put("id", postId));
			return new Object[] {200, new JSONObject().put("id", postId)};
		}
		return error(400, 2500, "OAuthException", "Unknown path components: /" + path);
	}

	private synchronized Set<String> granted(String userId) {
		if (!mGranted.containsKey(userId)) {
			mGranted.put(userId, new LinkedHashSet<String>());
		}
		return mGranted.get(userId);
	}

	private static String join(Set<String> scopes) {
		StringBuilder joined = new StringBuilder();
		for (String scope : scopes) {
			joined.append(joined.length() > 0 ? "," : "").append(scope);
		}
		return joined.toString();
	}

	/** A fixture user as the Graph API writes one: the birthday as MM/DD/YYYY (or MM/DD). */
	private static JSONObject graphUser(JSONObject user) throws Exception {
		JSONObject json = new JSONObject().put("id", user.getString("id"));
		json.put("name", (user.optString("firstName") + " " + user.optString("lastName")).trim());
		json.putOpt("first_name", user.optString("firstName", null));
		json.putOpt("last_name", user.optString("lastName", null));
		json.putOpt("middle_name", user.optString("middleName", null));
		json.putOpt("gender", user.optString("gender", null));
		String birthday = user.optString("birthday", null);
		if (birthday != null) {
			String[] date = birthday.split("-");
			json.put("birthday", date.length == 3 ? date[1] + "/" + date[2] + "/" + date[0] : date[0] + "/" + date[1]);
		}
		if (user.has("city") || user.has("country")) {
			List<String> place = new ArrayList<String>();
			for (String key : new String[] {"city", "country"}) {
				if (user.has(key)) {
					place.add(user.optString(key));
				}
			}
			json.put("location", new JSONObject().put("id", "place-" + user.getString("id"))
					.put("name", place.size() == 2 ? place.get(0) + ", " + place.get(1) : place.get(0)));
		}
		return json;
	}
}
