/*
 * Runs short scripts through the AIR host in a separate JVM and checks its printed lines: CALL and
 * RETURN for each function call, EVENT for callbacks, and log lines prefixed by level as E/, W/,
 * I/ or V/. Each test writes its own MCSocial.xml asset, or none, then checks configuration from
 * the file or from MCS_setParams, the lifecycle calls, and calls made before login. Network id 1
 * is Facebook and 3 is Odnoklassniki, as the config strings and setParams arguments show.
 */
package com.my.mcsocial;

import static com.my.mcsocial.AirHost.assertLines;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The extension started in the AIR host: configuration, lifecycle and the errors before login.
 */
public class ExtensionStartTest {

	private static final String FACEBOOK = "<Facebook AppId=\"fb-app\" />";
	private static final String ODNOKLASSNIKI = "<Odnoklassniki AppId=\"ok\" AppPublicKey=\"pub\" AppSecretKey=\"secret\" />";

	@Test
	public void initReadsTheAppsConfigFile() throws Exception {
		// Both networks are configured from the file, and neither counts as logged in before a
		// login succeeds.
		String out = AirHost.run("MCS_init\nMCS_isLoggedIn 1\nMCS_isLoggedIn 3\n",
				"MCSocial.xml", "<MCSocial>" + FACEBOOK + ODNOKLASSNIKI + "</MCSocial>");
		assertLines(out, "CALL MCS_isLoggedIn [1]", "RETURN false", "CALL MCS_isLoggedIn [3]", "RETURN false");
	}

	@Test
	public void anElementThatFailsToReadIsLoggedAndInitFinishes() throws Exception {
		// The Facebook element carries a child element; its read fails and is logged, yet
		// Odnoklassniki is still read and init still logs success.
		String out = AirHost.run("MCS_init\nMCS_isLoggedIn 3\n",
				"MCSocial.xml", "<MCSocial><Facebook AppId=\"fb-app\"><Child /></Facebook>" + ODNOKLASSNIKI + "</MCSocial>");
		assertLines(out, "E/MCSocial: Fail to read settings of Facebook from MCSocial.xml",
				"I/MCSocial: MCSocial initialized successfully. VERSION: 1.2.1; BUILD: 6264",
				"CALL MCS_isLoggedIn [3]", "RETURN false");
	}

	@Test
	public void setParamsEnablesNetworksAndSetDebugSwitchesVerboseLines() throws Exception {
		// With no config file, networks are enabled only by setParams; with debug on, Facebook's
		// setParams is logged as verbose, and with debug off, Odnoklassniki's is not.
		String out = AirHost.run("MCS_init\nMCS_setDebug true\nMCS_setParams 1 \"fb-app\" \"[\\\"email\\\"]\"\n"
				+ "MCS_setDebug false\nMCS_setParams 3 \"ok\" \"pub\" \"secret\"\nMCS_isLoggedIn 1\nMCS_isLoggedIn 3\n");
		assertTrue(out.contains("V/MCSocial: MCSFacebook.setParams('fb-app', "));
		assertLines(out, "W/MCSocial: Config file assets/MCSocial.xml not found", "CALL MCS_isLoggedIn [1]", "RETURN false", "CALL MCS_isLoggedIn [3]", "RETURN false");
		assertFalse(out.contains("V/MCSocial: MCSOdnoklassniki.setParams"));
	}

	@Test
	public void activateAndDeactivateSetAndClearTheCurrentActivity() throws Exception {
		String out = AirHost.run("MCS_init\nMCS_setDebug true\nMCS_isLoggedIn 3\nMCS_onActivate\nMCS_login 1\n"
				+ "MCS_onDeactivate\n", "MCSocial.xml", "<MCSocial>" + FACEBOOK + ODNOKLASSNIKI + "</MCSocial>");
		// Facebook's login starts from the current activity; Odnoklassniki's queue stops without one.
		assertLines(out, "CALL MCS_login [1]", "STARTED com.facebook.LoginActivity 64206", "CALL MCS_onDeactivate []",
				"V/MCSocial: MCSOkQueue thread has been stopped");
	}

	@Test
	public void operationsBeforeLoginReportErrors() throws Exception {
		// Without a login, friend and user queries fail with MCSNotLoggedInException and code -1,
		// while an invite with an empty message fails with MCSIncompleteDataException.
		String out = AirHost.run("MCS_init\nMCS_isLoggedIn 1\nMCS_getFriendsIds 1\nMCS_getUsers 1 \"[\\\"1\\\"]\"\n"
				+ "MCS_sendInvite 1 \"{\\\"message\\\":\\\"\\\"}\"\n", "MCSocial.xml", "<MCSocial>" + FACEBOOK + "</MCSocial>");
		assertLines(out, "CALL MCS_isLoggedIn [1]", "RETURN false");
		assertTrue(out.matches("(?s).*EVENT getFriendsIdsError \\{\"socialId\":1,\"code\":-1,\"message\":\"[^\"]*\","
				+ "\"name\":\"MCSNotLoggedInException\",\"reason\":\"\"}.*"));
		assertTrue(out.matches("(?s).*EVENT getUsersError \\{\"socialId\":1,\"code\":-1,[^\\n]*\"name\":\"MCSNotLoggedInException\".*"));
		assertTrue(out.matches("(?s).*EVENT sendInviteError \\{[^\\n]*\"name\":\"MCSIncompleteDataException\".*"));
	}

	@Test
	public void runWithPushReturnsNullAndDoesNothing() throws Exception {
		// MCS_RunWithPush must return null, with no other line between it and the next call.
		String out = AirHost.run("MCS_setDebug true\nMCS_RunWithPush\nMCS_setDebug false\n");
		assertTrue(out.contains("CALL MCS_RunWithPush []\nRETURN null\nCALL MCS_setDebug [false]\n"));
	}
}
