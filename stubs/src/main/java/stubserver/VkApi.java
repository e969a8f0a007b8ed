// Part of the stand-in server (stubs/): VKontakte's OAuth page (oauth.vk.com, implicit flow) and the API
// methods users.get, friends.get and wall.post (api.vk.com/method), as VK's public documentation
// describes them. Only the user's own wall and friends' walls take posts.
package stubserver;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class VkApi implements StubServer.Api {
	private static final String NETWORK = "vkontakte";
	private int mNextPost = 1;

	@Override
	public synchronized void handle(StubServer.Call call) throws Exception {
		Map<String, String> params = call.params;
		if (call.path.equals("/authorize")) {
			// VK shows a login and consent page here; this stub signs in at once as the fixture
			// user named by stub_user, and always announces expires_in 86400.
			String userId = params.get("stub_user");
			String redirect = params.get("redirect_uri");
			if (userId == null || StubServer.user(NETWORK, userId) == null) {
				call.redirect(redirect + "#error=access_denied&error_reason=user_denied&error_description=User+denied+your+request");
			} else {
				call.redirect(redirect + "#access_token=" + StubServer.issueToken(NETWORK, userId)
						+ "&expires_in=86400&user_id=" + userId);
			}
		} else if (call.path.startsWith("/method/")) {
			call.json(200, api(call.path.substring(8), params));
		} else {
			call.send(404, "text/plain", "not found");
		}
	}

	private static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
	}

	private Object api(String method, Map<String, String> params) throws Exception {
		String me = StubServer.userOf(params.get("access_token"));
		if (me == null) {
			return error(5, "User authorization failed: invalid access_token");
		}
		List<String> friends = StubServer.list(NETWORK, "friends", me);
		JSONObject answer = new JSONObject();
		if (method.equals("users.get")) {
			JSONArray users = new JSONArray();
			// user_ids is required here, and fields is ignored: every fixture field is always
			// sent, while VK returns the caller when user_ids is left out and adds bdate, city,
			// country and photos only on request.
			for (String id : params.get("user_ids").split(",")) {
				if (StubServer.user(NETWORK, id) != null) {
					users.put(vkUser(StubServer.user(NETWORK, id)));
				}
			}
			return answer.put("response", users);
		}
		if (method.equals("friends.get")) {
			JSONArray items = new JSONArray();
			// user_id and fields are ignored; only the caller's friend ids come back.
			for (String id : friends) {
				items.put(Long.parseLong(id));
			}
			return answer.put("response", new JSONObject().put("count", items.length()).put("items", items));
		}
		if (method.equals("wall.post")) {
			String owner = params.get("owner_id");
			if (!me.equals(owner) && !friends.contains(owner)) {
				return error(214, "Access to adding post denied: access to the wall is closed");
			}
			int postId = mNextPost++;
			StubServer.log(NETWORK, "wall.post", new JSONObject().put("owner_id", owner).put("from", me)
					.put("message", params.get("message")).putOpt("attachments", params.get("attachments")).put("post_id", postId));
			return answer.put("response", new JSONObject().put("post_id", postId));
		}
		return error(3, "Unknown method passed");
	}

	private static JSONObject vkUser(JSONObject user) throws Exception {
		String id = user.getString("id");
		JSONObject json = new JSONObject().put("id", Long.parseLong(id)).put("first_name", user.optString("firstName"))
				.put("last_name", user.optString("lastName")).put("nickname", user.optString("nick"))
				.put("sex", "female".equals(user.optString("gender")) ? 1 : "male".equals(user.optString("gender")) ? 2 : 0);
		String[] date = user.optString("birthday").split("-");
		if (date.length >= 2) {
			String day = String.valueOf(Integer.parseInt(date[date.length - 1]));
			String month = String.valueOf(Integer.parseInt(date[date.length - 2]));
			json.put("bdate", date.length == 3 ? day + "." + month + "." + date[0] : day + "." + month);
		}
		if (user.has("city")) {
			// The city and country ids are always 1, not VK's real ids.
			json.put("city", new JSONObject().put("id", 1).put("title", user.getString("city")));
		}
		if (user.has("country")) {
			json.put("country", new JSONObject().put("id", 1).put("title", user.getString("country")));
		}
		if (user.has("avatar")) {
			for (String size : new String[] {"50", "100", "200"}) {
				json.put("photo_" + size, user.getString("avatar") + "?size=" + size);
			}
		}
		return json;
	}
}
