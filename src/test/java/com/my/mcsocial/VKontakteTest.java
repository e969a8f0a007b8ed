/*
 * Supplies VKontakte's data to the shared OAuth network test: its config element, the current
 * user's JSON fields, a friend's birth date of day and month only, and the stub lines for wall
 * posts.
 */
package com.my.mcsocial;

public class VKontakteTest extends OAuthNetworkTest {

	public VKontakteTest() {
		super(5, "VKontakte", "500", "501", "502");
	}

	@Override
	String config() {
		return "<VKontakte AppId=\"vk-app\" />";
	}

	@Override
	String currentUser() {
		return "\"nick\":\"vova\",\"fullName\":\"\",\"firstName\":\"Vova\",\"lastName\":\"Volkov\",\"middleName\":\"\","
				+ "\"displayName\":\"Vova Volkov\",\"birthDate\":{\"day\":9,\"month\":7,\"year\":1988},\"location\":\"Russia, Perm\","
				+ "\"gender\":\"male\",\"avatarUrl\":\"https:\\/\\/vk.com\\/500.jpg?size=200\"";
	}

	@Override
	String friendBirthDate() {
		return "\"day\":1,\"month\":12";
	}

	@Override
	String[] posts() {
		// The second post goes to owner 501's wall from user 500 and carries no attachments.
		return new String[] {"STUB vkontakte wall.post {\"owner_id\":\"500\",\"from\":\"500\",\"message\":\"Hello\","
				+ "\"attachments\":\"https:\\/\\/example.com\",\"post_id\":1}",
				"STUB vkontakte wall.post {\"owner_id\":\"501\",\"from\":\"500\",\"message\":\"Hi\",\"post_id\":3}"};
	}
}
