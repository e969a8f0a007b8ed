/*
 * Runs the shared OAuth network tests for Mail.ru as socialId 4, with users 400 (me), 401 (friend)
 * and 402 (stranger).
 */
package com.my.mcsocial;

public class MailRuTest extends OAuthNetworkTest {

	public MailRuTest() {
		super(4, "Mail.ru", "400", "401", "402");
	}

	@Override
	String config() {
		return "<MailRu AppId=\"mr-app\" PrivateKey=\"mr-private\" />";
	}

	@Override
	String currentUser() {
		return "\"nick\":\"lena\",\"fullName\":\"\",\"firstName\":\"Lena\",\"lastName\":\"Lebedeva\",\"middleName\":\"\","
				+ "\"displayName\":\"Lena Lebedeva\",\"birthDate\":{\"day\":29,\"month\":2,\"year\":1992},\"location\":\"Russia, Tver\","
				+ "\"gender\":\"female\",\"avatarUrl\":\"https:\\/\\/avt.mail.ru\\/400.jpg?size=190\"";
	}

	@Override
	String friendBirthDate() {
		return "\"day\":30,\"month\":11";
	}

	@Override
	String[] posts() {
		// The link post carries the link as link1_href and link1_text, and the friend-wall post
		// names the friend in uid2.
		return new String[] {"STUB mailru stream {\"link1_href\":\"https:\\/\\/example.com\",\"link1_text\":\"https:\\/\\/example.com\","
				+ "\"text\":\"Hello\",\"from\":\"400\",\"post_id\":\"7000\"}",
				"STUB mailru stream {\"text\":\"Hi\",\"uid2\":\"401\",\"from\":\"400\",\"post_id\":\"7002\"}"};
	}
}
