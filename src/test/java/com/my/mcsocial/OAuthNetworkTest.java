package com.my.mcsocial;

import static com.my.mcsocial.AirHost.assertLines;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * A network that logs in through the OAuth page (MCSOAuthSocial) end to end, through the AIR
 * functions, its REST API and the stand-in server: one script a network, a test for each job.
 * Fixture users: me (logged in), a friend (a city and no country), and a stranger whose wall is closed.
 */
public abstract class OAuthNetworkTest {

	private static final Map<Class<?>, String> OUTPUTS = new HashMap<Class<?>, String>();

	private final int id;
	private final String name;
	private final String me;
	private final String friend;
	private final String stranger;

	OAuthNetworkTest(int id, String name, String me, String friend, String stranger) {
		this.id = id;
		this.name = name;
		this.me = me;
		this.friend = friend;
		this.stranger = stranger;
	}

	abstract String config();

	/** The current user's JSON after its socialId and userId. */
	abstract String currentUser();

	/** The friend's birth date, which has no year. */
	abstract String friendBirthDate();

	/** What the stand-in shows of the post with a link, and of the post on the friend's wall. */
	abstract String[] posts();

	String out() throws Exception {
		if (!OUTPUTS.containsKey(getClass())) {
			JSONArray ids = new JSONArray();
			for (int i = 0; i < 120; i++) {
				ids.put(i == 3 ? friend : i == 105 ? stranger : String.valueOf(9000 + i));
			}
			String post = "MCS_postOn%s " + id + " \"{\\\"message\\\":\\\"%s\\\"%s}\"%s\n";
			OUTPUTS.put(getClass(), AirHost.run("MCS_onActivate\nMCS_init\nMCS_login " + id + "\n@back\n"
					+ "MCS_login " + id + "\n@browse nobody\nMCS_login " + id + "\n@browse " + me + "\n"
					+ String.format("MCS_isLoggedIn %1$d\nMCS_getAuthInfo %1$d\nMCS_getCurrentUser %1$d\nMCS_getUser %1$d \"%2$s\"\n"
							+ "MCS_getUser %1$d \"999\"\nMCS_getFriendsIds %1$d\nMCS_getUsers %1$d ", id, friend)
					+ JSONObject.quote(ids.toString()) + "\n"
					+ String.format(post, "Wall", "Hello", ",\\\"link\\\":\\\"https://example.com\\\"", "")
					+ String.format(post, "WallDialog", "Again", "", "")
					+ String.format(post, "UserWall", "Hi", "", " \"" + friend + "\"")
					+ String.format(post, "UserWall", "Closed", "", " \"" + stranger + "\"")
					+ "MCS_sendInvite " + id + " \"{\\\"message\\\":\\\"x\\\"}\"\nMCS_logout " + id + "\nMCS_isLoggedIn " + id + "\n",
					"MCSocial.xml", "<MCSocial>" + config() + "</MCSocial>"));
		}
		return OUTPUTS.get(getClass());
	}

	@Test
	public void loginThroughTheOAuthPage() throws Exception {
		assertTrue(out().matches("(?s).*EVENT loginError \\{\"socialId\":" + id + ",[^\\n]*\"name\":\"MCSUserCancelException\".*"
				+ "EVENT loginError \\{\"socialId\":" + id + ",\"code\":-1,[^\\n]*\"name\":\"MCSocialException\".*"));
		assertLines(out(), "EVENT loginSuccess {\"socialId\":" + id + "}", "CALL MCS_isLoggedIn [" + id + "]", "RETURN true");
	}

	@Test
	public void authInfoAndUsers() throws Exception {
		assertTrue(out().matches("(?s).*EVENT getAuthInfoSuccess \\{\"socialId\":" + id + ",\"accessToken\":\"\\w+-\\w+\","
				+ "\"expirationDate\":\\d{10}}.*"));
		assertTrue(out().contains("EVENT getCurrentUserSuccess {\"socialId\":" + id + ",\"userId\":\"" + me + "\"," + currentUser() + "}"));
		assertTrue(out().matches("(?s).*EVENT getUserSuccess \\{\"socialId\":" + id + ",\"userId\":\"" + friend + "\"[^\\n]*"
				+ "\"birthDate\":\\{" + friendBirthDate() + ",\"year\":0},\"location\":\"Kazan\",.*"));
		assertTrue(out().matches("(?s).*EVENT getUserError \\{[^\\n]*\"name\":\"MCSNotFoundException\".*"));
		assertTrue(out().contains("EVENT getFriendsIdsSuccess {\"userIds\":[\"" + friend + "\"],\"socialId\":" + id + "}"));
		// Two requests of at most 100 ids; the users come in the order asked.
		assertTrue(out().matches("(?s).*EVENT getUsersSuccess \\{\"users\":\\[\\{[^\\n]*\"userId\":\"" + friend + "\"[^\\n]*"
				+ "\"userId\":\"" + stranger + "\"[^\\n]*\\],\"socialId\":" + id + "}\n.*"));
	}

	@Test
	public void postsOnOwnAndFriendsWalls() throws Exception {
		assertLines(out(), "EVENT postOnWallSuccess {\"socialId\":" + id + ",\"postId\"",
				"EVENT postOnWallDialogSuccess {\"socialId\":" + id + ",\"postId\"",
				"EVENT postOnUserWallSuccess {\"socialId\":" + id + ",\"postId\"");
		assertTrue(out().contains(posts()[0]) && out().contains(posts()[1]));
		// The stranger's wall is closed: the API's error code comes back.
		assertTrue(out().matches("(?s).*EVENT postOnUserWallError \\{\"socialId\":" + id + ",\"code\":[1-9]\\d*,.*"));
	}

	@Test
	public void inviteIsUnsupportedAndLogout() throws Exception {
		assertLines(out(), "EVENT sendInviteError {\"socialId\":" + id + ",\"code\":-1,\"message\":\"" + name
				+ " does not support sendInvite\",\"name\":\"MCSocialException\",\"reason\":\"\"}", "CALL MCS_logout [" + id + "]",
				"CALL MCS_isLoggedIn [" + id + "]", "RETURN false");
	}
}
