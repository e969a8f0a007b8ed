/*
 * Runs one script once for the class, covering Google+ as network 6 and Google Play Games as
 * network 7, and each test checks its part of the shared output. @account adds a device account,
 * and @result answers the started sign-in activity with a request code and a result code. The
 * steps build on each other: sign-in first fails with no accounts, is then cancelled, then
 * succeeds, and the later calls rely on those logins.
 */
package com.my.mcsocial;

import static com.my.mcsocial.AirHost.assertLines;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Google+ and Google Play Games end to end through the AIR functions and the Play services
 * stand-in.
 */
public class GoogleTest {

	private static String out;

	@BeforeClass
	public static void runScript() throws Exception {
		// The first login runs before any account exists, and the first achievement list runs
		// before the Games login; @result 9006 0 cancels the Google+ resolution and @result 9006
		// -1 accepts it, following Android's RESULT_CANCELED and RESULT_OK, while 9007 is the
		// Games request code.
		out = AirHost.run("MCS_onActivate\nMCS_init\nMCS_login 6\nMCS_googleGetAccounts\n@account anna@gmail.com\n"
				+ "@account work@gmail.com\nMCS_googleGetAccounts\nMCS_ggAchievementList \"get\" false\n"
				+ "MCS_login 6\n@result 9006 0\nMCS_isLoggedIn 6\nMCS_login 6\n@result 9006 -1\nMCS_isLoggedIn 6\nMCS_googleIsLoggedIn\n"
				+ "MCS_getAuthInfo 6\nMCS_googlePlusGetIdentificationToken \"client-id\"\nMCS_getCurrentUser 6\n"
				+ "MCS_getUser 6 \"701\"\nMCS_getUser 6 \"999\"\nMCS_getUsers 6 \"[\\\"702\\\",\\\"701\\\"]\"\nMCS_getFriendsIds 6\n"
				+ "MCS_postOnWall 6 \"{\\\"message\\\":\\\"x\\\"}\"\nMCS_login 7\n@result 9007 -1\nMCS_isLoggedIn 7\nMCS_getAuthInfo 7\n"
				+ "MCS_getCurrentUser 7\nMCS_getFriendsIds 7\nMCS_ggAchievementList \"get\" false\nMCS_ggAchievementList \"show\"\n"
				+ "MCS_ggAchievement \"unlock\" \"ach-first\"\nMCS_ggAchievement \"reveal\" \"ach-secret\"\n"
				+ "MCS_ggAchievement \"increment\" \"ach-steps\" 3\nMCS_ggAchievement \"setSteps\" \"ach-steps\" 5\n"
				+ "MCS_ggAchievement \"unlock\" \"nope\"\nMCS_ggAchievementList \"get\" true\nMCS_ggLeaderboardList \"get\" false\n"
				+ "MCS_ggLeaderboardList \"show\"\nMCS_ggLeaderboard \"show\" \"lb-high\"\nMCS_ggLeaderboard \"submit\" \"lb-high\" 1234\n"
				+ "MCS_ggLeaderboard \"getScore\" \"lb-high\" 2 0\nMCS_logout 7\nMCS_isLoggedIn 7\nMCS_logout 6\nMCS_googleIsLoggedIn\n");
	}

	@Test
	public void signInNeedsAnAccountAndAResolutionForEachApi() {
		// Code 5 comes from the login made with no account on the device; the cancelled resolution
		// gives code -1 with MCSUserCancelException, and the Games login needs its own resolution
		// under request code 9007.
		assertLines(out, "EVENT loginError {\"socialId\":6,\"code\":5,", "CALL MCS_googleGetAccounts []", "RETURN \"[]\"",
				"CALL MCS_googleGetAccounts []", "RETURN \"[\\\"anna@gmail.com\\\",\\\"work@gmail.com\\\"]\"",
				"STARTED com.google.android.gms.SIGN_IN 9006", "EVENT loginError {\"socialId\":6,\"code\":-1,",
				"CALL MCS_isLoggedIn [6]", "RETURN false", "STARTED com.google.android.gms.SIGN_IN 9006",
				"EVENT loginSuccess {\"socialId\":6}", "CALL MCS_isLoggedIn [6]", "RETURN true", "CALL MCS_googleIsLoggedIn []",
				"RETURN true", "STARTED com.google.android.gms.SIGN_IN 9007", "EVENT loginSuccess {\"socialId\":7}",
				"CALL MCS_isLoggedIn [7]", "RETURN true");
		assertTrue(out.contains("\"name\":\"MCSUserCancelException\""));
	}

	@Test
	public void tokens() {
		// Fixture tokens show the account and the scope they were requested with: plus.login for
		// Google+, games for Play Games, and an audience scope built from the client id for the
		// identification token; the expiry is 0 in each case.
		assertTrue(out.contains("EVENT getAuthInfoSuccess {\"socialId\":6,\"accessToken\":\"google-token\\/anna@gmail.com\\/"
				+ "oauth2:https:\\/\\/www.googleapis.com\\/auth\\/plus.login\",\"expirationDate\":0}"));
		assertTrue(out.contains("EVENT getAuthInfoSuccess {\"socialId\":7,\"accessToken\":\"google-token\\/anna@gmail.com\\/"
				+ "oauth2:https:\\/\\/www.googleapis.com\\/auth\\/games\",\"expirationDate\":0}"));
		assertTrue(out.contains("EVENT googlePlusGetIdentificationTokenSuccess {\"socialId\":6,"
				+ "\"token\":\"google-token\\/anna@gmail.com\\/audience:server:client_id:client-id\"}"));
	}

	@Test
	public void peopleAndThePlayer() {
		// Google+ puts the account name in nick, while the Play Games user below has the display
		// name there; avatars are requested at size 150.
		assertTrue(out.contains("EVENT getCurrentUserSuccess {\"socialId\":6,\"userId\":\"700\",\"nick\":\"anna@gmail.com\","
				+ "\"fullName\":\"Anna Gray\",\"firstName\":\"Anna\",\"lastName\":\"Gray\",\"middleName\":\"\",\"displayName\":\"Anna Gray\","
				+ "\"birthDate\":{\"day\":12,\"month\":4,\"year\":1993},\"location\":\"Sochi, Russia\",\"gender\":\"female\","
				+ "\"avatarUrl\":\"https:\\/\\/lh3.google.com\\/700\\/photo.jpg?sz=150\"}"));
		assertTrue(out.contains("EVENT getUserSuccess {\"socialId\":6,\"userId\":\"701\""));
		assertTrue(out.matches("(?s).*EVENT getUserError \\{[^\\n]*\"name\":\"MCSNotFoundException\".*"));
		// getUsers returns users in the requested order, 702 before 701.
		assertTrue(out.matches("(?s).*EVENT getUsersSuccess \\{\"users\":\\[\\{[^\\n]*\"userId\":\"702\"[^\\n]*\"userId\":\"701\".*"));
		assertTrue(out.contains("EVENT getFriendsIdsSuccess {\"userIds\":[\"701\",\"702\"],\"socialId\":6}"));
		assertTrue(out.contains("EVENT getCurrentUserSuccess {\"socialId\":7,\"userId\":\"700\",\"nick\":\"Anna Gray\""));
	}

	@Test
	public void achievementsChangeAndList() {
		// Listing before the Games login fails; afterwards each change succeeds, and unlocking the
		// unknown id nope fails.
		assertLines(out, "EVENT ggAchievementListError {\"socialId\":7,\"code\":-1,", "CALL MCS_ggAchievementList [\"show\"]",
				"STARTED com.google.android.gms.games.VIEW_ACHIEVEMENTS 1",
				"EVENT ggUnlockAchievementSuccess {\"socialId\":7,\"achievementId\":\"ach-first\"}",
				"EVENT ggRevealAchievementSuccess {\"socialId\":7,\"achievementId\":\"ach-secret\"}",
				"EVENT ggIncrementAchievementSuccess {\"socialId\":7,\"achievementId\":\"ach-steps\"}",
				"EVENT ggSetStepsAchievementSuccess {\"socialId\":7,\"achievementId\":\"ach-steps\"}", "EVENT ggUnlockAchievementError");
		assertTrue(out.contains("\"name\":\"MCSNotLoggedInException\""));
		assertTrue(out.contains("\"achievementId\":\"nope\"}"));
		// In Play Games states, 0 is unlocked and 1 revealed; ach-steps ends at 5 of 10 steps, 50
		// percent, because setSteps 5 comes after the increment by 3.
		assertTrue(out.contains("EVENT ggAchievementListSuccess {\"achievements\":[{\"achievementId\":\"ach-first\",\"completionPercent\":100,"
				+ "\"currentSteps\":0,\"description\":\"Play once\",\"isIncremental\":false,\"name\":\"First\",\"state\":0,\"totalSteps\":0},"
				+ "{\"achievementId\":\"ach-secret\",\"completionPercent\":0,\"currentSteps\":0,\"description\":\"Find it\",\"isIncremental\":false,"
				+ "\"name\":\"Secret\",\"state\":1,\"totalSteps\":0},{\"achievementId\":\"ach-steps\",\"completionPercent\":50,\"currentSteps\":5,"
				+ "\"description\":\"Ten steps\",\"isIncremental\":true,\"name\":\"Steps\",\"state\":1,\"totalSteps\":10}],\"socialId\":7}"));
	}

	@Test
	public void leaderboards() {
		// Only lb-time is ascending, and after 1234 is submitted to lb-high, its score reads back
		// at rank 1.
		assertLines(out, "EVENT ggLeaderboardListSuccess {\"leaderboards\":[{\"leaderboardId\":\"lb-high\",\"name\":\"High score\","
				+ "\"isAscending\":false},{\"leaderboardId\":\"lb-time\",\"name\":\"Best time\",\"isAscending\":true}],\"socialId\":7}",
				"STARTED com.google.android.gms.games.VIEW_LEADERBOARDS", "STARTED com.google.android.gms.games.VIEW_LEADERBOARD_SCORES",
				"EVENT ggSubmitScoreSuccess {\"socialId\":7,\"leaderboardId\":\"lb-high\"}",
				"EVENT ggGetScoreSuccess {\"socialId\":7,\"score\":{\"leaderboardId\":\"lb-high\",\"displayRank\":\"1st\","
						+ "\"displayScore\":\"1,234\",\"rank\":1,\"rawScore\":1234,\"playerId\":\"700\"}}");
	}

	@Test
	public void unsupportedOperationsAndLogout() {
		// Each network reports an operation it lacks as an error event with code -1 whose message
		// names the operation.
		assertTrue(out.contains("EVENT postOnWallError {\"socialId\":6,\"code\":-1,\"message\":\"Google+ does not support postOnWall\""));
		assertTrue(out.contains("EVENT getFriendsIdsError {\"socialId\":7,\"code\":-1,\"message\":\"Google Play Games does not support getFriendsIds\""));
		// After both logouts, googleIsLoggedIn is false.
		assertLines(out, "CALL MCS_logout [7]", "CALL MCS_isLoggedIn [7]", "RETURN false", "CALL MCS_logout [6]",
				"CALL MCS_googleIsLoggedIn []", "RETURN false");
	}
}
