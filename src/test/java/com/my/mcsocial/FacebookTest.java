/*
 * Runs one long script once for the whole class, through JavaApiExtension and the real Facebook
 * SDK against the fixture server, and each test checks its own part of that shared output. Lines
 * starting with @ are host steps that launch, complete with @browse 100, back out of, or return
 * from the screen the SDK started. Logins completed with @browse 100 come back as user 100.
 * Because every test reads the same output, the script order matters: later steps rely on the
 * login and on data fetched by earlier ones.
 */
package com.my.mcsocial;

import static com.my.mcsocial.AirHost.assertLines;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Facebook end to end through the AIR functions, the real SDK and the stand-in server; one script,
 * a test for each job.
 */
public class FacebookTest {

	/**
	 * A complete login: the login activity starts, the web dialog is completed, and control
	 * returns to the app.
	 */
	private static final String LOGIN = "MCS_login 1\n@launch\n@browse 100\n@return\n";
	private static String out;

	@BeforeClass
	public static void runScript() throws Exception {
		// The first MCS_login backs out so that a cancel comes before the real login;
		// publishOpenGraph runs once complete and once each with an empty first or second
		// argument; after logout, renewInstance replaces the MCSFacebook instance so the final
		// calls show that nothing of the login was kept.
		out = AirHost.run("@extension com.my.mcsocial.JavaApiExtension\nMCS_onActivate\nMCS_init\n"
				+ "MCS_login 1\n@launch\n@back\n@return\n" + LOGIN
				+ "MCS_isLoggedIn 1\nMCS_getAuthInfo 1\nMCS_getCurrentUser 1\n"
				+ "MCS_getUser 1 \"101\"\nMCS_getUser 1 \"999\"\nMCS_getUsers 1 \"[\\\"102\\\"]\"\nMCS_getFriendsIds 1\n"
				+ "MCS_getUsers 1 \"[\\\"102\\\",\\\"103\\\",\\\"101\\\"]\"\n"
				+ "MCS_postOnWall 1 \"{\\\"message\\\":\\\"Nope\\\"}\"\n@launch\n@back\n@return\n"
				+ "MCS_postOnWall 1 \"{\\\"message\\\":\\\"Hello\\\",\\\"link\\\":\\\"https://example.com\\\"}\"\n"
				+ "@launch\n@browse 100\n@return\n"
				+ "MCS_postOnWall 1 \"{\\\"message\\\":\\\"Pic\\\",\\\"image\\\":\\\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
				+ "AAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==\\\"}\"\n"
				+ "MCS_postOnWallDialog 1 \"{\\\"message\\\":\\\"Dialog\\\"}\"\n@browse 100\n"
				+ "MCS_postOnUserWall 1 \"{\\\"message\\\":\\\"Hi Boris\\\"}\" \"101\"\n@browse 100\n"
				+ "MCS_postOnUserWall 1 \"{\\\"message\\\":\\\"Never\\\"}\" \"101\"\n@back\n"
				+ "MCS_sendInvite 1 \"{\\\"message\\\":\\\"Join\\\",\\\"userIdsToInvite\\\":[\\\"101\\\",\\\"102\\\"]}\"\n@browse 100\n"
				+ "publishOpenGraph \"game\" \"win\"\npublishOpenGraph \"\" \"win\"\npublishOpenGraph \"game\" \"\"\n"
				+ "MCS_logout 1\nMCS_isLoggedIn 1\nMCS_getAuthInfo 1\nrenewInstance \"com.my.mcsocial.MCSFacebook\"\nMCS_isLoggedIn 1\nMCS_login 1\n",
				"MCSocial.xml", "<MCSocial><Facebook AppId=\"fb-app\" /></MCSocial>");
	}

	@Test
	public void loginThroughTheWebDialogAndBackingOut() {
		// The first login reaches the login activity and is cancelled, and only the second
		// completes, with the public_profile and user_friends scopes.
		assertLines(out, "CALL MCS_login [1]", "STARTED com.facebook.LoginActivity 64206", "CALL MCS_login [1]",
				"STUB facebook login {\"user\":\"100\",\"scopes\":[\"public_profile\",\"user_friends\"]}",
				"EVENT loginSuccess {\"socialId\":1}", "CALL MCS_isLoggedIn [1]", "RETURN true");
		assertTrue(out.matches("(?s).*EVENT loginError \\{[^\\n]*\"name\":\"MCSUserCancelException\".*CALL MCS_login \\[1\\].*"));
	}

	@Test
	public void authInfoHasTheIssuedTokenAndExpiry() {
		// The token text after its prefix comes from the fixture, so only its shape and a
		// ten-digit expiry are checked.
		assertTrue(out.matches("(?s).*EVENT getAuthInfoSuccess \\{\"socialId\":1,\"accessToken\":\"facebook-\\w+\","
				+ "\"expirationDate\":\\d{10}}.*"));
	}

	@Test
	public void usersAndFriends() {
		assertTrue(out.contains("EVENT getCurrentUserSuccess {\"socialId\":1,\"userId\":\"100\",\"nick\":\"\","
				+ "\"fullName\":\"Anna Petrova\",\"firstName\":\"Anna\",\"lastName\":\"Petrova\",\"middleName\":\"\","
				+ "\"displayName\":\"Anna Petrova\",\"birthDate\":{\"day\":21,\"month\":5,\"year\":1990},"
				+ "\"location\":\"Moscow, Russia\",\"gender\":\"female\","
				+ "\"avatarUrl\":\"https:\\/\\/graph.facebook.com\\/100\\/picture?width=150&height=150\"}"));
		assertTrue(out.contains("EVENT getUserSuccess {\"socialId\":1,\"userId\":\"101\""));
		// User 101's birth date has no year, and the year comes back as 0.
		assertTrue(out.contains("\"birthDate\":{\"day\":4,\"month\":7,\"year\":0}"));
		assertTrue(out.matches("(?s).*EVENT getUserError \\{[^\\n]*\"name\":\"MCSNotFoundException\".*"));
		assertTrue(out.contains("EVENT getFriendsIdsSuccess {\"userIds\":[\"101\",\"102\"],\"socialId\":1}"));
		// Before the friend list is cached, it is fetched, and still only the requested users come back.
		String first = out.substring(out.indexOf("EVENT getUsersSuccess"));
		first = first.substring(0, first.indexOf('\n'));
		assertTrue(first.contains("\"userId\":\"102\"") && !first.contains("\"userId\":\"101\""));
		// The later getUsers for 102, 103 and 101 returns 102 and 101 in the requested order, and
		// 103, which is not among the friends, appears nowhere in the output.
		assertTrue(out.matches("(?s).*EVENT getUsersSuccess \\{\"users\":\\[\\{[^\\n]*\"userId\":\"102\"[^\\n]*"
				+ "\"userId\":\"101\"[^\\n]*\\],\"socialId\":1}\n.*"));
		assertTrue(!out.contains("\"userId\":\"103\""));
	}

	@Test
	public void postOnWallAsksForPublishActionsThenPosts() {
		// Backing out of the permission prompt is a cancel, and nothing is posted.
		assertLines(out, "CALL MCS_postOnWall [1,\"{\\\"message\\\":\\\"Nope\\\"}\"]", "STARTED com.facebook.LoginActivity 64206",
				"EVENT postOnWallError {\"socialId\":1,", "CALL MCS_postOnWall");
		// The message from the cancelled attempt never appears in a feed request, since no line
		// holds it followed by a from field.
		assertTrue(out.matches("(?s).*EVENT postOnWallError \\{[^\\n]*\"name\":\"MCSUserCancelException\".*")
				&& !out.contains("\"message\":\"Nope\",\"from\""));
		// Posting needs publish_actions, so the login screen opens again and the new login adds
		// that scope; the image post right after needs no prompt and gets the next post id.
		assertLines(out, "CALL MCS_postOnWall [1,\"{\\\"message\\\":\\\"Hello\\\",\\\"link\\\":\\\"https:\\/\\/example.com\\\"}\"]",
				"STARTED com.facebook.LoginActivity 64206",
				"STUB facebook login {\"user\":\"100\",\"scopes\":[\"public_profile\",\"user_friends\",\"publish_actions\"]}",
				"EVENT postOnWallSuccess {\"socialId\":1,\"postId\":\"100_1000\",\"message\":\"Hello\",\"link\":\"https:\\/\\/example.com\"}",
				"EVENT postOnWallSuccess {\"socialId\":1,\"postId\":\"100_1001\",\"message\":\"Pic\"}");
		// What the stand-in received (its lines may come just before or after the events).
		assertTrue(out.contains("STUB facebook feed {\"format\":\"json\",\"sdk\":\"android\",\"link\":\"https:\\/\\/example.com\","
				+ "\"message\":\"Hello\",\"from\":\"100\",\"id\":\"100_1000\"}"));
		// The picture is sent as a file part, which the server reports only by its byte count.
		assertTrue(out.contains("STUB facebook photos {\"format\":\"json\",\"sdk\":\"android\",\"message\":\"Pic\","
				+ "\"picture\":\"<file: 73 bytes>\",\"from\":\"100\",\"id\":\"100_1001\"}"));
	}

	@Test
	public void feedDialogsPostOrCancel() {
		// Post ids count up across calls on the fixture server, so the dialog post gets 1002 and
		// the post on user 101's wall gets 1003 with that user's id as prefix.
		assertLines(out, "EVENT postOnWallDialogSuccess {\"socialId\":1,\"postId\":\"100_1002\",\"message\":\"Dialog\"}",
				"EVENT postOnUserWallSuccess {\"socialId\":1,\"postId\":\"101_1003\",\"message\":\"Hi Boris\"}");
		assertTrue(out.contains("\"message\":\"Hi Boris\",\"display\":\"touch\",\"from\":\"100\",\"id\":\"101_1003\"}"));
		assertTrue(out.matches("(?s).*EVENT postOnUserWallError \\{[^\\n]*\"name\":\"MCSUserCancelException\".*"));
	}

	@Test
	public void inviteThroughTheRequestDialog() {
		assertTrue(out.contains("EVENT sendInviteSuccess {\"socialId\":1,\"inviteId\":\"1004\",\"message\":\"Join\","
				+ "\"frictionless\":false,\"invitedUserIds\":[\"101\",\"102\"]}"));
	}

	@Test
	public void publishOpenGraphTimeline() {
		assertTrue(out.contains("STUB facebook game:win {\"format\":\"json\",\"sdk\":\"android\",\"song\":\"https:\\/\\/example.com\\/song\","
				+ "\"from\":\"100\",\"id\":\"100_1005\"}"));
		// Only the call with both a namespace and an action is posted; each call with an empty one
		// fails with incomplete data.
		assertLines(out, "EVENT openGraphSuccess 100_1005",
				"EVENT openGraphError MCSIncompleteDataException", "EVENT openGraphError MCSIncompleteDataException");
	}

	@Test
	public void logoutForgetsTheLogin() {
		// No token is left: the auth info is an error, and a login after logout shows the login screen again.
		assertLines(out, "CALL MCS_logout [1]", "CALL MCS_isLoggedIn [1]", "RETURN false", "CALL MCS_getAuthInfo [1]",
				"EVENT getAuthInfoError {\"socialId\":1,\"code\":-1,", "CALL renewInstance",
				"CALL MCS_isLoggedIn [1]", "RETURN false", "CALL MCS_login [1]",
				"STARTED com.facebook.LoginActivity 64206");
		// Nothing from the earlier wall posts fails after logout.
		assertTrue(!out.substring(out.indexOf("CALL MCS_logout")).contains("postOnWallError"));
	}
}
