/*
 * Routes the AIR "mrgs" call to MRGService's API by the method name in args[0], reading each
 * branch's further arguments by position. "init" starts the service with the context's activity
 * and registers a receiver that turns the five billing broadcasts into "broadcast" events, so it
 * must run before any billing result is expected. "checkTickets" reports through a listener as
 * "tickets" events. Every path returns null, and an unmatched method name calls nothing.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSMyComSupportDialog;
import ru.pelraro.mrgservice.MRGSSendFeedbackActivity;
import ru.pelraro.mrgservice.MRGSSocial;
import ru.pelraro.mrgservice.MRGSSocialUserInfo;
import ru.pelraro.mrgservice.MRGSSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;

/**
 * "mrgs" method args...: calls MRGService's Java API as an app would; what it hears comes back as the
 * events "broadcast" (the Samsung billing broadcasts) and "tickets".
 */
class MRGSFunction implements FREFunction {

	/**
	 * An index past the array end throws ArrayIndexOutOfBoundsException, so each branch needs the
	 * caller to pass all of its arguments.
	 */
	private static String text(FREObject[] args, int index) {
		return args[index].getAsString();
	}

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		String method = text(args, 0);
		Activity activity = context.getActivity();
		if ("init".equals(method)) {
			MRGService.instance().init(activity);
			// Each suffix gets the prefix, so "login.success" is registered as
			// "mrgs.samsung.ipa.login.success".
			IntentFilter filter = new IntentFilter();
			for (String action : new String[] {"login.success", "login.error", "purchase.success", "purchase.error",
					"purchase.canceled"}) {
				filter.addAction("mrgs.samsung.ipa." + action);
			}
			// The receiver is registered on the application context, not on the activity, so it is
			// tied to the application rather than to the activity's lifecycle.
			activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context receiver, Intent intent) {
					// The event text is the action, a space, then the extras Bundle's toString;
					// with no extras, getExtras returns null and the text ends in "null".
					context.dispatchStatusEventAsync("broadcast", intent.getAction() + " " + intent.getExtras());
				}
			}, filter);
		} else if ("setUserId".equals(method)) {
			MRGSUsers.instance().setUserId(text(args, 1));
		} else if ("onLogin".equals(method)) {
			MRGSSocial.onLogin(text(args, 1));
		} else if ("onInvite".equals(method)) {
			// args[2] is the invited count, read as an int.
			MRGSSocial.onInvite(text(args, 1), args[2].getAsInt());
		} else if ("onPost".equals(method)) {
			MRGSSocial.onPost(text(args, 1), text(args, 2));
		} else if ("setFriends".equals(method)) {
			Bundle data = new Bundle();
			data.putString("source", text(args, 3));
			// args[3] goes only into the extra Bundle as "source".
			MRGSSocial.setFriends(text(args, 1), args[2].getAsInt(), data);
		} else if ("setUserInfo".equals(method)) {
			Bundle info = new Bundle();
			info.putString("social", text(args, 1));
			info.putString("userId", text(args, 2));
			info.putString("nick", text(args, 3));
			// A fixed expiration value; the server sees it as socialExpirationDate.
			info.putLong("expirationDate", 1800000000L);
			MRGSSocial.setUserInfo(info);
		} else if ("setUserInfoObject".equals(method)) {
			MRGSSocialUserInfo info = new MRGSSocialUserInfo();
			info.socialNetwork = text(args, 1);
			info.userId = text(args, 2);
			info.name = text(args, 3);
			// Fixed birth date fields, which the server receives as "21/5/1990".
			info.birthDateDay = 21;
			info.birthDateMonth = 5;
			info.birthDateYear = 1990;
			MRGSSocial.setUserInfo(info);
		} else if ("sendWithEMail".equals(method)) {
			MRGSSupport.sendWithEMail(text(args, 1), text(args, 2), text(args, 3));
		} else if ("sendWithParams".equals(method)) {
			MRGSMap params = new MRGSMap("topic", text(args, 1));
			params.put("level", args[2].getAsInt());
			MRGSSupport.sendWithParams(params);
		} else if ("feedback".equals(method)) {
			MRGSSendFeedbackActivity feedback = MRGSSendFeedbackActivity.create();
			// The e-mail field title is set only when a third argument exists; args[1] is passed
			// to open as a boolean.
			if (args.length > 2) {
				feedback.setFeedBackEmailTitle(text(args, 2));
			}
			feedback.open(args[1].getAsBool());
		} else if ("supportDialog".equals(method)) {
			MRGSMyComSupportDialog dialog = new MRGSMyComSupportDialog(activity, text(args, 1));
			// Title, message and button are set before show, so a refused dialog shows "Support:
			// Not available" with a "Close" button.
			dialog.setErrorTitle("Support");
			dialog.setErrorMessage("Not available");
			dialog.setErrorButton("Close");
			dialog.show();
		} else if ("checkTickets".equals(method)) {
			// The listener is set before checkTickets so the answer can reach it as "true" or
			// "false".
			MRGSMyComSupport.setTicketListener(new MRGSMyComSupport.TicketListener() {
				@Override
				public void onTicketResponse(boolean notificationReceived) {
					context.dispatchStatusEventAsync("tickets", String.valueOf(notificationReceived));
				}
			});
			MRGSMyComSupport.checkTickets(activity);
		} else if ("samsung".equals(method)) {
			Intent intent = new Intent(activity.getApplicationContext(), ru.pelraro.mrgservice.MRGSSamsungBillingActivity.class);
			intent.putExtra("mrgs.samsung.extra.intention", args[1].getAsInt());
			// Group and item ids are added only when four arguments are given: method, intention,
			// group and item.
			if (args.length > 3) {
				intent.putExtra("mrgs.samsung.extra.groupId", text(args, 2));
				intent.putExtra("mrgs.samsung.extra.itemId", text(args, 3));
			}
			// Starting an activity from the application context rather than an activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.getApplicationContext().startActivity(intent);
		}
		return null;
	}
}
