/*
 * Runs one Twitter script, socialId 2, through JavaApiExtension and twitter4j. It checks login and
 * token persistence, user lookups, follower lists, posts as tweets, unsupported calls, logout, and
 * a login refused after MCS_setParams sets an unknown key.
 */
package com.my.mcsocial;

import static com.my.mcsocial.AirHost.assertLines;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Twitter end to end through the AIR functions, twitter4j and the stand-in server.
 */
public class TwitterTest {

	/**
	 * Shared output of the single run.
	 */
	private static String out;

	@BeforeClass
	public static void runScript() throws Exception {
		// There are 120 ids: 301 at 5, the non-numeric "boris_n" at 7, 300 at 110, and 1000+i
		// elsewhere, so the 100-id limit forces two lookups.
		JSONArray ids = new JSONArray();
		for (int i = 0; i < 120; i++) {
			ids.put(i == 5 ? "301" : i == 7 ? "boris_n" : i == 110 ? "300" : String.valueOf(1000 + i));
		}
		// renewInstance clears MCSTwitter's instance field right after login, so later calls must
		// work from the kept token. The image is passed as a base64 string inside the post JSON.
		out = AirHost.run("@extension com.my.mcsocial.JavaApiExtension\nMCS_onActivate\nMCS_init\n"
				+ "MCS_login 2\n@back\nMCS_login 2\n@browse 300\nrenewInstance \"com.my.mcsocial.MCSTwitter\"\n"
				+ "MCS_isLoggedIn 2\nMCS_getAuthInfo 2\nMCS_getCurrentUser 2\nMCS_getUser 2 \"301\"\nMCS_getUser 2 \"999\"\n"
				+ "MCS_getUsers 2 " + JSONObject.quote(ids.toString()) + "\nMCS_getFriendsIds 2\n"
				+ "MCS_twitterGetFollowersIds\nMCS_twitterGetFollowingsIds\n"
				+ "MCS_postOnWall 2 \"{\\\"message\\\":\\\"Hello\\\",\\\"link\\\":\\\"https://example.com\\\"}\"\n"
				+ "MCS_postOnWallDialog 2 \"{\\\"message\\\":\\\"Pic\\\",\\\"image\\\":\\\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
				+ "AAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==\\\"}\"\n"
				+ "MCS_postOnUserWall 2 \"{\\\"message\\\":\\\"x\\\"}\" \"301\"\nMCS_sendInvite 2 \"{\\\"message\\\":\\\"x\\\"}\"\n"
				+ "MCS_logout 2\nMCS_isLoggedIn 2\nMCS_setParams 2 \"unknown-key\" \"secret\" \"https://example.com/tw\"\nMCS_login 2\n",
				"MCSocial.xml", "<MCSocial><Twitter ConsumerKey=\"tw-key\" ConsumerSecret=\"tw-secret\" "
						+ "CallbackUrl=\"https://example.com/twitter-callback\" /></MCSocial>");
	}

	@Test
	public void loginKeepsTheTokenAndBackingOutCancels() {
		// The cancel error must come before the server's login record.
		assertTrue(out.matches("(?s).*EVENT loginError \\{\"socialId\":2,[^\\n]*MCSUserCancelException.*STUB twitter login.*"));
		assertTrue(out.contains("STUB twitter login {\"user\":\"300\"}"));
		assertLines(out, "EVENT loginSuccess {\"socialId\":2}",
				"CALL renewInstance [\"com.my.mcsocial.MCSTwitter\"]", "CALL MCS_isLoggedIn [2]", "RETURN true");
	}

	@Test
	public void aRefusedRequestTokenFailsTheLogin() {
		// The server's refusal code 32 and its message come back unchanged in loginError.
		assertTrue(out.matches("(?s).*CALL MCS_setParams [^\\n]*\n.*EVENT loginError \\{\"socialId\":2,\"code\":32,"
				+ "\"message\":\"Could not authenticate you.\",\"name\":\"MCSocialException\".*"));
	}

	@Test
	public void authInfoAndUsers() {
		// Twitter auth info also carries a tokenSecret and has an expirationDate of 0.
		assertTrue(out.matches("(?s).*EVENT getAuthInfoSuccess \\{\"socialId\":2,\"accessToken\":\"twitter-\\w+\","
				+ "\"tokenSecret\":\"twitter-secret-\\w+\",\"expirationDate\":0}.*"));
		// Only nick, full and display name, location and avatar are filled; the other names and
		// gender stay empty, and the birth date stays zero.
		assertTrue(out.contains("EVENT getCurrentUserSuccess {\"socialId\":2,\"userId\":\"300\",\"nick\":\"tanya\","
				+ "\"fullName\":\"Tanya Kuz\",\"firstName\":\"\",\"lastName\":\"\",\"middleName\":\"\",\"displayName\":\"Tanya Kuz\","
				+ "\"birthDate\":{\"day\":0,\"month\":0,\"year\":0},\"location\":\"Omsk, Russia\",\"gender\":\"\","
				+ "\"avatarUrl\":\"https:\\/\\/pbs.twimg.com\\/profile_images\\/1\\/tanya.png\"}"));
		assertTrue(out.contains("EVENT getUserSuccess {\"socialId\":2,\"userId\":\"301\""));
		assertTrue(out.matches("(?s).*EVENT getUserError \\{[^\\n]*\"name\":\"MCSNotFoundException\".*"));
		// Two lookups of at most 100 ids, an id that is no number left out; the users of both come in one answer.
		String users = out.substring(out.indexOf("EVENT getUsersSuccess"));
		// Keep only the getUsersSuccess line, so both ids are matched within the one answer.
		users = users.substring(0, users.indexOf('\n'));
		assertTrue(users.contains("\"userId\":\"301\"") && users.contains("\"userId\":\"300\""));
	}

	@Test
	public void followersAndFollowings() {
		// The friend ids equal the followings (301 and 302), while the followers are only 301.
		assertTrue(out.contains("EVENT getFriendsIdsSuccess {\"userIds\":[\"301\",\"302\"],\"socialId\":2}"));
		assertTrue(out.contains("EVENT twitterGetFollowersIdsSuccess {\"userIds\":[\"301\"],\"socialId\":2}"));
		assertTrue(out.contains("EVENT twitterGetFollowingsIdsSuccess {\"userIds\":[\"301\",\"302\"],\"socialId\":2}"));
	}

	@Test
	public void postsAreTweets() {
		// Post ids run 5000 then 5001, and the link stays a separate field in the event.
		assertLines(out, "EVENT postOnWallSuccess {\"socialId\":2,\"postId\":\"5000\",\"message\":\"Hello\",\"link\":\"https:\\/\\/example.com\"}",
				"EVENT postOnWallDialogSuccess {\"socialId\":2,\"postId\":\"5001\",\"message\":\"Pic\"}");
		assertTrue(out.contains("STUB twitter tweet {\"id\":5000,\"from\":\"300\",\"status\":\"Hello https:\\/\\/example.com\"}"));
		// The link is appended to the status text after a space; the image reaches the server as a
		// 73-byte media file.
		assertTrue(out.contains("STUB twitter tweet {\"id\":5001,\"from\":\"300\",\"status\":\"Pic\",\"media\":\"<file: 73 bytes>\"}"));
	}

	@Test
	public void unsupportedOperations() {
		// postOnUserWall and sendInvite fail with code -1 and a message naming the operation.
		assertTrue(out.contains("EVENT postOnUserWallError {\"socialId\":2,\"code\":-1,\"message\":\"Twitter does not support postOnUserWall\""));
		assertTrue(out.contains("EVENT sendInviteError {\"socialId\":2,\"code\":-1,\"message\":\"Twitter does not support sendInvite\""));
	}

	@Test
	public void logout() {
		// After logout, isLoggedIn returns false.
		assertLines(out, "CALL MCS_logout [2]", "CALL MCS_isLoggedIn [2]", "RETURN false");
	}
}
