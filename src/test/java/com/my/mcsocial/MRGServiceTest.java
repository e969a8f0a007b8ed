/*
 * Runs one AIR host script through JavaApiExtension with MRGService and MCSocial config files,
 * then checks the shared output with substring, regex and ordered-line assertions. The script
 * mixes direct "mrgs" calls, MCSocial logins the tracker reports, the feedback form, the support
 * widget, ticket checks and Samsung billing results. Because every test reads the same output, the
 * order of the script's steps is part of what each test expects.
 */
package com.my.mcsocial;

import static com.my.mcsocial.AirHost.assertLines;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MRGService through its Java API (MRGSFunction) in the AIR host, with the stand-in MRGS server and
 * support widget.
 */
public class MRGServiceTest {

	private static String out;

	@BeforeClass
	public static void runScript() throws Exception {
		// Lines starting with "@" drive the host, and the others call an AIR function by name with
		// its arguments, as the CALL lines echo. The two trailing pairs are file name and file
		// content. onLogin comes before init on purpose.
		out = AirHost.run(""
				+ "@extension com.my.mcsocial.JavaApiExtension\n"
				+ "MCS_onActivate\n"
				+ "mrgs \"onLogin\" \"facebook\"\n"
				+ "mrgs \"init\"\n"
				+ "mrgs \"setUserId\" \"42\"\n"
				+ "mrgs \"onInvite\" \"twitter\" 3\n"
				+ "mrgs \"onPost\" \"vkontakte\" \"p-1\"\n"
				+ "mrgs \"setFriends\" \"mailru\" 7 \"test\"\n"
				+ "mrgs \"setUserInfo\" \"facebook\" \"100\" \"anna\"\n"
				+ "mrgs \"setUserInfoObject\" \"twitter\" \"300\" \"Tanya\"\n"
				+ "mrgs \"sendWithEMail\" \"me@example.com\" \"Hello\" \"Body\"\n"
				+ "mrgs \"sendWithParams\" \"billing\" 2\n"
				+ "MCS_init\n"
				+ "MCS_login 1\n"
				+ "@launch\n"
				+ "@browse 100\n"
				+ "@return\n"
				+ "MCS_getCurrentUser 1\n"
				+ "MCS_getFriendsIds 1\n"
				+ "MCS_login 5\n"
				+ "@browse 500\n"
				+ "mrgs \"feedback\" false \"Your e-mail\"\n"
				+ "@launch\n"
				+ "@type \"Your e-mail\" \"not-an-email\"\n"
				+ "@click \"Send\"\n"
				+ "@type \"Your e-mail\" \"me@example.com\"\n"
				+ "@type \"Body: Text of question and/or problems\" \"It broke\"\n"
				+ "@click \"Send\"\n"
				+ "mrgs \"feedback\" true\n"
				+ "@launch\n"
				+ "@click \"Cancel\"\n"
				+ "mrgs \"supportDialog\" \"wrong\"\n"
				+ "@click \"Close\"\n"
				+ "mrgs \"supportDialog\" \"s3cret\"\n"
				+ "@browse 42\n"
				+ "mrgs \"checkTickets\"\n"
				+ "mrgs \"setUserId\" \"43\"\n"
				+ "mrgs \"supportDialog\" \"s3cret\"\n"
				+ "@back\n"
				+ "mrgs \"checkTickets\"\n"
				+ "mrgs \"setUserId\" \"\"\n"
				+ "mrgs \"checkTickets\"\n"
				+ "mrgs \"samsung\" 1\n"
				+ "@launch\n"
				+ "@result 1001 -1\n"
				+ "mrgs \"samsung\" 1\n"
				+ "@launch\n"
				+ "@result 1001 0\n"
				+ "mrgs \"samsung\" 2 \"group-1\" \"gem\"\n"
				+ "@launch\n"
				+ "@result 1002 -1 {\"STATUS_CODE\":0,\"ITEM_ID\":\"gem\",\"RESULT_OBJECT\":\"{\\\"mItemId\\\":\\\"gem\\\"}\"}\n"
				+ "mrgs \"samsung\" 2 \"group-1\" \"gem\"\n"
				+ "@launch\n"
				+ "@result 1002 -1 {\"STATUS_CODE\":9,\"ITEM_ID\":\"gem\",\"ERROR_STRING\":\"Declined\"}\n"
				+ "mrgs \"samsung\" 2 \"group-1\" \"gem\"\n"
				+ "@launch\n"
				+ "@result 1002 0 {\"ITEM_ID\":\"gem\"}\n"
				+ "mrgs \"samsung\" 2 \"group-1\" \"gem\"\n"
				+ "@launch\n"
				+ "@result 1002 0\n"
				+ "mrgs \"samsung\" 7\n"
				+ "@launch\n",
				"MRGService.xml", "<MRGService appId=\"app-1\" serverUrl=\"https://mrgs.my.com/api/\" />",
				"MCSocial.xml", "<MCSocial><Facebook AppId=\"fb-app\" /><VKontakte AppId=\"vk-app\" /></MCSocial>");
	}

	@Test
	public void socialEventsReachTheServer() {
		// Sent before init, it goes out when init has read the server URL.
		assertLines(out, "CALL mrgs [\"init\"]", "STUB mrgs socialLogin {\"social\":\"facebook\"}", "CALL mrgs [\"setUserId\"");
		// No event, including the one queued before init, may fail to send.
		assertTrue(!out.contains("Fail to send an event"));
		assertTrue(out.contains("STUB mrgs socialInvite {\"invitedCount\":\"3\",\"social\":\"twitter\"}"));
		assertTrue(out.contains("STUB mrgs socialPost {\"social\":\"vkontakte\",\"postId\":\"p-1\"}"));
		// The source from the extra Bundle is sent alongside social and count.
		assertTrue(out.contains("STUB mrgs socialFriends {\"social\":\"mailru\",\"count\":\"7\",\"source\":\"test\"}"));
		assertTrue(out.contains("STUB mrgs socialUser {\"socialUserId\":\"100\",\"socialExpirationDate\":\"1800000000\","
				+ "\"social\":\"facebook\",\"socialNick\":\"anna\"}"));
		// The object form sets no expiration date, so "0" goes out, and its birth date fields are
		// joined as day/month/year with JSON-escaped slashes.
		assertTrue(out.contains("STUB mrgs socialUser {\"socialUserId\":\"300\",\"socialName\":\"Tanya\","
				+ "\"socialExpirationDate\":\"0\",\"social\":\"twitter\",\"socialBirthDate\":\"21\\/5\\/1990\"}"));
	}

	@Test
	public void theTrackerSendsWhatTheNetworksTell() {
		// Logging in on network 1 as user 100 and then asking for the user and friends makes the
		// tracker send socialUser and socialFriends for facebook. Network 5 with user 500 sends a
		// vkontakte login and user.
		assertLines(out, "CALL MCS_getCurrentUser [1]", "STUB mrgs socialUser {\"socialUserId\":\"100\",\"socialName\":\"Anna Petrova\"",
				"CALL MCS_getFriendsIds [1]", "STUB mrgs socialFriends {\"social\":\"facebook\",\"count\":\"2\"}",
				"CALL MCS_login [5]", "STUB mrgs socialLogin {\"social\":\"vkontakte\"}",
				"STUB mrgs socialUser {\"socialUserId\":\"500\"");
	}

	@Test
	public void supportMessages() {
		// Both support routes reach the server as a single "params" JSON string.
		assertTrue(out.contains("STUB mrgs support {\"params\":\"{\\\"subject\\\":\\\"Hello\\\",\\\"body\\\":\\\"Body\\\","
				+ "\\\"email\\\":\\\"me@example.com\\\"}\"}"));
		assertTrue(out.contains("STUB mrgs support {\"params\":\"{\\\"level\\\":2,\\\"topic\\\":\\\"billing\\\"}\"}"));
	}

	@Test
	public void feedbackForm() {
		// The first form is opened with false, so isShowSubj is false, and it takes the custom
		// e-mail title. An invalid address gives a toast and keeps the form open until a valid one
		// is sent. The second form is opened with true and cancelled.
		assertLines(out, "STARTED ru.pelraro.mrgservice.MRGSSendFeedbackActivity -1 Bundle[{isShowSubj=false}]",
				"TOAST Please enter valid e-mail address", "FINISHED ru.pelraro.mrgservice.MRGSSendFeedbackActivity",
				"STARTED ru.pelraro.mrgservice.MRGSSendFeedbackActivity -1 Bundle[{isShowSubj=true}]",
				"FINISHED ru.pelraro.mrgservice.MRGSSendFeedbackActivity");
		// The subject was hidden, so it goes out empty.
		assertTrue(out.contains("STUB mrgs support {\"params\":\"{\\\"subject\\\":\\\"\\\",\\\"body\\\":\\\"It broke\\\","
				+ "\\\"email\\\":\\\"me@example.com\\\"}\"}"));
		// The rejected address never reaches the server.
		assertTrue(!out.contains("not-an-email\\\""));
	}

	@Test
	public void supportWidgetAndTickets() {
		// A wrong key gives the alert set up in MRGSFunction, which is then closed. The right key
		// opens the widget for user 42. Tickets answer true for user 42 and false after switching
		// to 43. With an empty user id, no event appears before the billing call.
		assertLines(out, "CALL mrgs [\"supportDialog\",\"wrong\"]", "DIALOG AlertDialog Support: Not available",
				"DISMISSED MRGSMyComSupportDialog", "CALL mrgs [\"supportDialog\",\"s3cret\"]", "DISMISSED MRGSMyComSupportDialog",
				"CALL mrgs [\"checkTickets\"]", "EVENT tickets true", "CALL mrgs [\"checkTickets\"]", "EVENT tickets false",
				"CALL mrgs [\"setUserId\",\"\"]", "CALL mrgs [\"checkTickets\"]", "CALL mrgs [\"samsung\",1]");
		assertTrue(out.contains("STUB support widget {\"user\":\"42\"}"));
		// Splitting into three pieces means exactly two "EVENT tickets" occurrences, so the
		// empty-user check dispatched none.
		assertTrue(out.split("EVENT tickets").length == 3);
	}

	@Test
	public void samsungBilling() {
		// Intention 1 starts the account screen for request 1001, where RESULT_OK (-1) gives
		// login.success and cancel (0) gives login.error. Intention 2 opens the payment list:
		// status 0 is success with the result object, 9 is an error, and a cancel is canceled,
		// with an empty item id when no data came. Intention 7 finishes the activity and logs an
		// error.
		assertLines(out, "STARTED com.sec.android.iap.activity.AccountActivity 1001", "EVENT broadcast mrgs.samsung.ipa.login.success",
				"STARTED com.sec.android.iap.activity.AccountActivity 1001", "EVENT broadcast mrgs.samsung.ipa.login.error",
				"STARTED com.sec.android.iap.activity.PaymentMethodListActivity 1002 Bundle[{THIRD_PARTY_NAME=com.my.mcsocial, "
						+ "ITEM_ID=gem, ITEM_GROUP_ID=group-1}]",
				"EVENT broadcast mrgs.samsung.ipa.purchase.success Bundle[{mrgs.samsung.extra.purchase.itemId=gem, "
						+ "mrgs.samsung.extra.purchase.success.object={\"mItemId\":\"gem\"}}]",
				"EVENT broadcast mrgs.samsung.ipa.purchase.error Bundle[{mrgs.samsung.extra.purchase.error.string=Declined, "
						+ "mrgs.samsung.extra.purchase.error.code=9, mrgs.samsung.extra.purchase.itemId=gem}]",
				"EVENT broadcast mrgs.samsung.ipa.purchase.canceled Bundle[{mrgs.samsung.extra.purchase.itemId=gem}]",
				"EVENT broadcast mrgs.samsung.ipa.purchase.canceled Bundle[{mrgs.samsung.extra.purchase.itemId=}]",
				"FINISHED ru.pelraro.mrgservice.MRGSSamsungBillingActivity",
				"E/MRGService: Unknown intention for MRGSSamsungBillingActivity: 7");
	}
}
