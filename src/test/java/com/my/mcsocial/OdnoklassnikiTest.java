/*
 * Runs one Odnoklassniki script, socialId 3, and checks login with cancel and token refresh, auth
 * info, users, a split getUsers, invites limited to friends, expired-token handling and logout.
 * Users 200, 210 and 211 each log in and drive a different token path in the same output.
 */
package com.my.mcsocial;

import static com.my.mcsocial.AirHost.assertLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Odnoklassniki end to end through the AIR functions, the SDK stand-in and the stand-in server.
 */
public class OdnoklassnikiTest {

	/**
	 * Shared output of the single run.
	 */
	private static String out;

	@BeforeClass
	public static void runScript() throws Exception {
		// There are 250 ids: 201 at 0, 202 at 150, 200 at 249, and "x"+i elsewhere. Parts of at
		// most 100 give three requests: 100, 100 and 50.
		JSONArray ids = new JSONArray();
		for (int i = 0; i < 250; i++) {
			ids.put(i == 0 ? "201" : i == 150 ? "202" : i == 249 ? "200" : "x" + i);
		}
		out = AirHost.run("MCS_onActivate\nMCS_init\nMCS_login 3\n@back\nMCS_login 3\n@browse 200\n"
				+ "MCS_isLoggedIn 3\nMCS_login 3\nMCS_getAuthInfo 3\nMCS_getCurrentUser 3\nMCS_getUser 3 \"201\"\n"
				+ "MCS_getUser 3 \"999\"\nMCS_getFriendsIds 3\nMCS_getUsers 3 " + JSONObject.quote(ids.toString()) + "\n"
				+ "MCS_sendInvite 3 \"{\\\"message\\\":\\\"Join\\\",\\\"userIdsToInvite\\\":[\\\"201\\\",\\\"202\\\"]}\"\n"
				+ "MCS_logout 3\nMCS_isLoggedIn 3\n"
				+ "MCS_login 3\n@browse 210\nMCS_getCurrentUser 3\nMCS_logout 3\nMCS_login 3\n@browse 211\nMCS_getCurrentUser 3\n",
				"MCSocial.xml", "<MCSocial><Odnoklassniki AppId=\"ok-app\" AppPublicKey=\"PUBKEY\" AppSecretKey=\"SECRET\" /></MCSocial>");
	}

	@Test
	public void loginBackOutAndRefreshOnSecondLogin() {
		// The first login is backed out. The second login uses authorization_code, and a third
		// login while already logged in sends refresh_token.
		assertTrue(out.matches("(?s).*EVENT loginError \\{\"socialId\":3,[^\\n]*MCSUserCancelException.*"));
		assertLines(out, "STUB odnoklassniki token {\"user\":\"200\",\"grant_type\":\"authorization_code\"}",
				"CALL MCS_isLoggedIn [3]", "RETURN true", "CALL MCS_login [3]",
				"STUB odnoklassniki token {\"user\":\"200\",\"grant_type\":\"refresh_token\"}");
		assertLines(out, "CALL MCS_login [3]", "EVENT loginError", "CALL MCS_login [3]", "EVENT loginSuccess {\"socialId\":3}",
				"CALL MCS_isLoggedIn [3]", "RETURN true", "CALL MCS_login [3]", "EVENT loginSuccess {\"socialId\":3}");
	}

	@Test
	public void authInfoAndUsers() {
		// This network reports expirationDate as 0.
		assertTrue(out.matches("(?s).*EVENT getAuthInfoSuccess \\{\"socialId\":3,\"accessToken\":\"odnoklassniki-\\w+\",\"expirationDate\":0}.*"));
		assertTrue(out.contains("EVENT getCurrentUserSuccess {\"socialId\":3,\"userId\":\"200\",\"nick\":\"\",\"fullName\":\"Olga Orlova\","
				+ "\"firstName\":\"Olga\",\"lastName\":\"Orlova\",\"middleName\":\"\",\"displayName\":\"Olga Orlova\","
				+ "\"birthDate\":{\"day\":3,\"month\":12,\"year\":1985},\"location\":\"Russia, Kazan\",\"gender\":\"female\","
				+ "\"avatarUrl\":\"https:\\/\\/i.ok.ru\\/200.jpg?size=190x190\"}"));
		assertTrue(out.contains("EVENT getUserSuccess {\"socialId\":3,\"userId\":\"201\""));
		// The friend's birth date has no year, so year is 0.
		assertTrue(out.contains("\"birthDate\":{\"day\":15,\"month\":3,\"year\":0}"));
		assertTrue(out.matches("(?s).*EVENT getUserError \\{[^\\n]*\"name\":\"MCSNotFoundException\".*"));
		assertTrue(out.contains("EVENT getFriendsIdsSuccess {\"userIds\":[\"201\"],\"socialId\":3}"));
	}

	@Test
	public void usersInPartsOfAHundred() {
		String users = out.substring(out.indexOf("CALL MCS_getUsers"), out.indexOf("EVENT getUsersSuccess"));
		// Splitting on the marker yields one more piece than there are occurrences, so 3 here
		// means three queued operations.
		assertEquals(3, users.split("Operation added to MCSOkQueue").length - 1);
		// Users come back in the order asked, even though 200 was last and in the third part.
		assertTrue(out.matches("(?s).*EVENT getUsersSuccess \\{\"users\":\\[\\{[^\\n]*\"userId\":\"201\"[^\\n]*"
				+ "\"userId\":\"202\"[^\\n]*\"userId\":\"200\"[^\\n]*\\],\"socialId\":3}\n.*"));
	}

	@Test
	public void inviteNamesOnlyTheInvitedFriends() {
		// 202 was asked for but is not among the friend ids, so only 201 is sent and reported.
		assertTrue(out.contains("STUB odnoklassniki appInvite {\"from\":\"200\",\"uids\":[\"201\"],\"text\":\"Join\","
				+ "\"devices\":\"ANDROID,IOS,WEB\"}"));
		assertTrue(out.contains("EVENT sendInviteSuccess {\"socialId\":3,\"message\":\"Join\",\"frictionless\":false,"
				+ "\"invitedUserIds\":[\"201\"]}"));
	}

	@Test
	public void expiredTokenIsRefreshedOnceOrFails() {
		// The login's tracking or the next call meets the expired token: one refresh, then the call goes through.
		assertLines(out, "STUB odnoklassniki token {\"user\":\"210\",\"grant_type\":\"authorization_code\"}",
				"STUB odnoklassniki token {\"user\":\"210\",\"grant_type\":\"refresh_token\"}",
				"EVENT getCurrentUserSuccess {\"socialId\":3,\"userId\":\"210\"");
		// A split length of 2 means exactly one refresh for user 210.
		assertTrue(out.split("\"user\":\"210\",\"grant_type\":\"refresh_token\"").length == 2);
		// User 211's refresh fails, so getCurrentUser reports MCSNotLoggedInException.
		assertTrue(out.matches("(?s).*STUB odnoklassniki token \\{\"user\":\"211\".*EVENT getCurrentUserError \\{[^\\n]*"
				+ "\"name\":\"MCSNotLoggedInException\".*"));
		// The failed refresh is the one outcome.
		assertEquals(2, out.split("EVENT getCurrentUserError").length);
	}

	@Test
	public void logout() {
		// Logout clears the login state, so isLoggedIn returns false.
		assertLines(out, "CALL MCS_logout [3]", "CALL MCS_isLoggedIn [3]", "RETURN false");
	}
}
