// Part of the stand-in server (stubs/): My.com's OAuth 2.0 authorization page (account.my.com, code flow),
// its token exchange and token check (o2-ac.my.com). The exchange checks the HTTP Basic client credentials
// against the fixture's clients ("mycom": {"clients": {clientId: secret}}, README.md).
package stubserver;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class MyComApi implements StubServer.Api {
	private static final String NETWORK = "mycom";
	private final Map<String, String> mCodes = new HashMap<String, String>();

	@Override
	public synchronized void handle(StubServer.Call call) throws Exception {
		Map<String, String> params = call.params;
		if (call.path.startsWith("/oauth2")) {
			String userId = params.get("stub_user");
			// Neither redirect passes back a state parameter, which OAuth 2.0 requires when the
			// request carried one.
			if (userId == null || StubServer.user(NETWORK, userId) == null) {
				call.redirect(params.get("redirect_uri") + "?error=access_denied");
			} else {
				String code = StubServer.issueToken(NETWORK + "-code", userId);
				mCodes.put(code, userId);
				call.redirect(params.get("redirect_uri") + "?code=" + code);
			}
		} else if (!clientMatches(call.header("Authorization"))) {
			call.json(401, new JSONObject().put("error", "invalid_client"));
		} else if (call.path.equals("/token")) {
			// grant_type is ignored and only code is read, so the refresh tokens issued here can't
			// be redeemed, unlike an OAuth 2.0 refresh grant.
			String userId = mCodes.remove(params.get("code"));
			if (userId == null) {
				call.json(400, new JSONObject().put("error", "invalid_grant"));
				return;
			}
			StubServer.log(NETWORK, "token", new JSONObject().put("user", userId));
			call.json(200, new JSONObject().put("access_token", StubServer.issueToken(NETWORK, userId))
					.put("refresh_token", StubServer.issueToken(NETWORK + "-refresh", userId)).put("expires_in", 3600));
		} else if (call.path.equals("/check")) {
			String userId = StubServer.userOf(params.get("access_token"));
			JSONObject user = userId != null ? StubServer.user(NETWORK, userId) : null;
			if (user == null) {
				call.json(400, new JSONObject().put("error", "invalid_token"));
				return;
			}
			call.json(200, new JSONObject().put("user_id", userId).put("expires_in", 3600)
					.putOpt("nick", user.optString("nick", null)).putOpt("first_name", user.optString("firstName", null))
					.putOpt("last_name", user.optString("lastName", null)).putOpt("gender", user.optString("gender", null))
					.putOpt("birthday", user.optString("birthday", null)));
		} else {
			call.send(404, "text/plain", "not found");
		}
	}

	private static boolean clientMatches(String authorization) throws Exception {
		JSONObject clients = StubServer.fixture.getJSONObject(NETWORK).optJSONObject("clients");
		if (authorization == null || !authorization.startsWith("Basic ") || clients == null) {
			return false;
		}
		String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), "UTF-8").split(":", 2);
		return credentials.length == 2 && credentials[1].equals(clients.optString(credentials[0], null));
	}
}
