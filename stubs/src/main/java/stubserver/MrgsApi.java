// Part of the stand-in server (stubs/): the MRGS server (mrgs.my.com: each event's action and app id in
// the query, its fields as a form; each is printed) and the My.com support widget (widget.support.my.com:
// its page checks sig = md5("1" + project_id + user_id + the fixture's "mrgs" supportSecret) and names the
// user's notify URL in the SupportTicketNotifyUrl header; the notify URL answers 200 for users in "answered").
package stubserver;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class MrgsApi implements StubServer.Api {
	@Override
	public void handle(StubServer.Call call) throws Exception {
		Map<String, String> params = call.params;
		JSONObject mrgs = StubServer.fixture.optJSONObject("mrgs") != null ? StubServer.fixture.optJSONObject("mrgs") : new JSONObject();
		if (call.host.equals("mrgs.my.com")) {
			String action = params.remove("action");
			String appId = params.remove("appId");
			if (appId == null || appId.length() == 0 || action == null) {
				call.json(400, new JSONObject().put("error", "appId and action are needed"));
				return;
			}
			StubServer.log("mrgs", action, new JSONObject(params));
			call.json(200, new JSONObject().put("status", "ok"));
		} else if (call.path.equals("/notify")) {
			JSONArray answered = mrgs.optJSONArray("answered");
			boolean has = false;
			for (int i = 0; answered != null && i < answered.length(); i++) {
				has |= answered.optString(i).equals(params.get("user_id"));
			}
			call.send(has ? 200 : 404, "text/plain", has ? "new answers" : "none");
		} else {
			String sig = OkApi.md5("1" + params.get("project_id") + params.get("user_id") + mrgs.optString("supportSecret"));
			if (!sig.equals(params.get("sig"))) {
				call.send(403, "text/html", "<html><body>Forbidden</body></html>");
			} else if (params.containsKey("stub_user")) {
				// The user closes the widget: its page goes to #/close.
				String url = "https://" + call.host + call.exchange.getRequestURI().toString();
				call.redirect(url.replaceAll("[&?]stub_user=[^&]*", "") + "#/close");
			} else {
				call.exchange.getResponseHeaders().set("SupportTicketNotifyUrl", URLEncoder.encode("https://" + call.host
						+ "/notify?project_id=" + params.get("project_id") + "&user_id=" + params.get("user_id"), "UTF-8"));
				StubServer.log("support", "widget", new JSONObject().put("user", params.get("user_id")));
				call.send(200, "text/html; charset=UTF-8", "<html><body>My.com support</body></html>");
			}
		}
	}
}
