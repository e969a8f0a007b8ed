/*
 * Reports social events (logins, user info, friends, invites, posts) to an optional external
 * receiver class, which the lazily created singleton looks up once by reflection. When the class
 * is absent, every track or send method returns at once. Otherwise each looks up a static method
 * by name and signature and invokes it, logging any failure instead of throwing. Network ids are
 * turned into lowercase names, and user info travels as a Bundle that can include the current auth
 * token.
 */
package com.my.mcsocial;

import android.os.Bundle;

import java.lang.reflect.Method;

class MCSocialTracker {

	/**
	 * Null when the receiver class could not be loaded; each track or send method checks this
	 * first.
	 */
	private final Class mReceiver;

	private MCSocialTracker() {
		// MRGS is optional, so it is looked up by reflection
		Class receiver;
		try {
			receiver = Class.forName("ru.pelraro.mrgservice.MRGSSocial");
		} catch (Exception e) {
			MCSLog.v("Fail to send social info to MRGS (Probably MRGS does not exist): %s", e.getMessage());
			receiver = null;
		}
		mReceiver = receiver;
	}

	private static void addAuthInfoToBundle(MCSAuthInfo authInfo, Bundle bundle) {
		if (authInfo != null) {
			if (authInfo.accessToken() != null) {
				bundle.putString("accessToken", authInfo.accessToken());
			}
			if (authInfo.tokenSecret() != null) {
				bundle.putString("tokenSecret", authInfo.tokenSecret());
			}
			// An expiration of zero or less is treated as unknown and left out of the bundle.
			if (authInfo.expirationDate() > 0) {
				bundle.putLong("expirationDate", authInfo.expirationDate());
			}
		}
	}

	private static String getSocialName(MCSocial social) {
		String name;
		switch (social.socialId()) {
		case MCSocial.FACEBOOK:
			name = "facebook";
			break;
		case MCSocial.TWITTER:
			name = "twitter";
			break;
		case MCSocial.ODNOKLASSNIKI:
			name = "odnoklassniki";
			break;
		case MCSocial.MAILRU:
			name = "mailru";
			break;
		case MCSocial.VKONTAKTE:
			name = "vkontakte";
			break;
		case MCSocial.GOOGLE_PLUS:
			name = "google_plus";
			break;
		case MCSocial.GOOGLE_GAMES:
			name = "google_games";
			break;
		case MCSocial.MY_COM:
			name = "mycom";
			break;
		default:
			name = "unknown";
			break;
		}
		return name;
	}

	private static MCSocialTracker mInstance;

	/**
	 * Synchronized so that concurrent first calls create one tracker and perform the class lookup
	 * once.
	 */
	static synchronized MCSocialTracker instance() {
		if (mInstance == null) {
			mInstance = new MCSocialTracker();
		}
		return mInstance;
	}

	private static void invokeMethod(Method method, Object... args) {
		try {
			// The target is null because the looked-up methods are called as static ones; errors
			// here are dropped silently, unlike in the callers, which log them.
			method.invoke(null, args);
		} catch (Exception ignored) {
		}
	}

	private static void sendUserInfo(final Method method, MCSocial social, MCSUser user) {
		final Bundle bundle = new Bundle();
		bundle.putString("userId", user.userId());
		bundle.putString("name", user.fullName());
		bundle.putString("nick", user.nick());
		bundle.putString("avatarUrl", user.getAvatarUrl(150, 150));
		bundle.putString("gender", user.gender());
		if (user.birthDate() != null) {
			// Unpadded day/month/year: day() 5, month() 3 and year() 2001 give "5/3/2001".
			bundle.putString(
					"birthDate",
					String.format("%d/%d/%d", user.birthDate().day(), user.birthDate().month(), user.birthDate()
							.year()));
		}
		bundle.putString("social", getSocialName(social));
		// The Google networks fetch auth info asynchronously, so the bundle is finished and sent
		// inside the callback; other networks send at once.
		if (social instanceof MCSGooglePlus) {
			MCSGooglePlus.instance().getAuthInfoAsync(new MCSGooglePlus.GetAuthInfoCallback() {
				@Override
				public void onResult(MCSAuthInfo authInfo) {
					addAuthInfoToBundle(authInfo, bundle);
					invokeMethod(method, bundle);
				}
			});
		} else if (social instanceof MCSGoogleGames) {
			// For the games network, the avatar URL is dropped before sending.
			bundle.remove("avatarUrl");
			MCSGoogleGames.instance().getAuthInfoAsync(new MCSGooglePlus.GetAuthInfoCallback() {
				@Override
				public void onResult(MCSAuthInfo authInfo) {
					addAuthInfoToBundle(authInfo, bundle);
					invokeMethod(method, bundle);
				}
			});
		} else {
			addAuthInfoToBundle(social.getAuthInfo(), bundle);
			invokeMethod(method, bundle);
		}
	}

	void sendFriends(MCSocial social, int count, Bundle extras) {
		if (mReceiver == null) {
			return;
		}
		try {
			Method method = mReceiver.getMethod("setFriends", String.class, int.class, Bundle.class);
			method.invoke(null, getSocialName(social), count, extras);
		} catch (Exception e) {
			MCSLog.error("Fail to track social friends to MRGS", e);
		}
	}

	void sendUserInfo(final MCSocial social, MCSUser user) {
		if (mReceiver == null) {
			return;
		}
		try {
			Method method = mReceiver.getMethod("setUserInfo", Bundle.class);
			// The catch covers the lookup and the synchronous path only; for the Google networks
			// the send happens later in a callback, where invokeMethod drops errors without
			// logging.
			sendUserInfo(method, social, user);
		} catch (Exception e) {
			MCSLog.error("Fail to send social user info to MRGS", e);
		}
	}

	void trackInvite(MCSocial social, MCSInvite invite) {
		if (mReceiver == null) {
			return;
		}
		try {
			Method method = mReceiver.getMethod("onInvite", String.class, int.class);
			// A null invited-id list is reported as 0.
			method.invoke(null, getSocialName(social),
					invite.invitedUserIds() != null ? invite.invitedUserIds().size() : 0);
		} catch (Exception e) {
			MCSLog.error("Fail to track social invite to MRGS", e);
		}
	}

	void trackLogin(MCSocial social) {
		if (mReceiver == null) {
			return;
		}
		try {
			Method method = mReceiver.getMethod("onLogin", String.class);
			method.invoke(null, getSocialName(social));
			// Fetches the current user with callbacks that ignore both the result and any error.
			social.getCurrentUser(new MCSocial.UserCallback() {
				@Override
				public void onSuccess(MCSocial mcsocial, MCSUser user) {

				}

				@Override
				public void onError(MCSocial mcsocial, MCSocialException exception) {

				}
			});
		} catch (Exception e) {
			MCSLog.error("Fail to track social login to MRGS", e);
		}
	}

	void trackPost(MCSocial social, MCSPost post) {
		if (mReceiver == null) {
			return;
		}
		try {
			Method method = mReceiver.getMethod("onPost", String.class, String.class);
			method.invoke(null, getSocialName(social), post.postId());
		} catch (Exception e) {
			MCSLog.error("Fail to track social post to MRGS", e);
		}
	}

}
