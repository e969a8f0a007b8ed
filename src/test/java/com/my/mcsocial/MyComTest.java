/*
 * Runs one My.com script, socialId 8, through JavaApiExtension. Tests check cancel, login, a token
 * kept across a renewed instance, auth info, the current user, unsupported calls, logout, and a
 * login that fails once MCS_setParams sets a wrong secret.
 */
package com.my.mcsocial;

import static com.my.mcsocial.AirHost.assertLines;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * My.com end to end through the AIR functions, MCSMyComDialog and the stand-in server.
 */
public class MyComTest {

	/**
	 * Shared output of the single script run.
	 */
	private static String out;

	@BeforeClass
	public static void runScript() throws Exception {
		// The first login is backed out to produce the cancel error. renewInstance clears
		// MCSMyCom's instance field, so the second isLoggedIn must find the kept token from a new
		// object.
		out = AirHost.run("@extension com.my.mcsocial.JavaApiExtension\nMCS_onActivate\nMCS_init\nMCS_login 8\n@back\n"
				+ "MCS_login 8\n@browse 600\nMCS_isLoggedIn 8\nrenewInstance \"com.my.mcsocial.MCSMyCom\"\nMCS_isLoggedIn 8\n"
				+ "MCS_getAuthInfo 8\nMCS_getCurrentUser 8\nMCS_getUser 8 \"1\"\n"
				+ "MCS_postOnWall 8 \"{\\\"message\\\":\\\"x\\\"}\"\nMCS_sendInvite 8 \"{\\\"message\\\":\\\"x\\\"}\"\n"
				+ "MCS_logout 8\nMCS_isLoggedIn 8\nMCS_setParams 8 \"mc-client\" \"wrong\" \"https://example.com/mycom\"\n"
				+ "MCS_login 8\n@browse 600\n",
				"MCSocial.xml", "<MCSocial><MyCom ClientId=\"mc-client\" ClientSecret=\"mc-secret\" "
						+ "RedirectUrl=\"https://example.com/mycom\" /></MCSocial>");
	}

	@Test
	public void loginKeepsTheTokenBackingOutCancelsAndAWrongSecretFails() {
		// (?s) lets .* cross lines, so the cancel error must come before the token exchange.
		assertTrue(out.matches("(?s).*EVENT loginError \\{\"socialId\":8,[^\\n]*MCSUserCancelException.*STUB mycom token.*"));
		assertLines(out, "STUB mycom token {\"user\":\"600\"}", "EVENT loginSuccess {\"socialId\":8}", "CALL MCS_isLoggedIn [8]",
				"RETURN true", "CALL renewInstance", "CALL MCS_isLoggedIn [8]", "RETURN true");
		// The token exchange refuses the client: its error comes back.
		assertLines(out, "CALL MCS_setParams", "EVENT loginError {\"socialId\":8,\"code\":-1,\"message\":\"invalid_client\"");
	}

	@Test
	public void authInfoExpiresAfterExpiresInAndTheUserIsTheChecked() {
		long expires = Long.parseLong(out.replaceFirst("(?s).*EVENT getAuthInfoSuccess \\{\"socialId\":8,\"accessToken\":\"mycom-\\w+\","
				+ "\"expirationDate\":(\\d+)}.*", "$1"));
		// expirationDate is in seconds and must lie within 300 of now plus 3600: with now at T,
		// any value strictly between T+3300 and T+3900 passes.
		assertTrue(Math.abs(expires - System.currentTimeMillis() / 1000 - 3600) < 300);
		assertTrue(out.contains("EVENT getCurrentUserSuccess {\"socialId\":8,\"userId\":\"600\",\"nick\":\"kate\",\"fullName\":\"\","
				+ "\"firstName\":\"Kate\",\"lastName\":\"Moss\",\"middleName\":\"\",\"displayName\":\"Kate Moss\","
				+ "\"birthDate\":{\"day\":8,\"month\":3,\"year\":1991},\"location\":\"\",\"gender\":\"female\",\"avatarUrl\":\"\"}"));
	}

	@Test
	public void otherOperationsAreUnsupportedAndLogout() {
		// Each unsupported call fails with code -1 and a message naming the operation.
		assertLines(out, "EVENT getUserError {\"socialId\":8,\"code\":-1,\"message\":\"My.com does not support getUser\"",
				"EVENT postOnWallError {\"socialId\":8,\"code\":-1,\"message\":\"My.com does not support postOnWall\"",
				"EVENT sendInviteError {\"socialId\":8,\"code\":-1,\"message\":\"My.com does not support sendInvite\"",
				"CALL MCS_logout [8]", "CALL MCS_isLoggedIn [8]", "RETURN false");
	}
}
