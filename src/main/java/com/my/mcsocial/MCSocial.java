/*
 * Abstract base for each social network: callback interfaces that deliver a result or an
 * MCSocialException, integer ids for the eight networks, and the operations each network
 * implements (login, user lookup, friends, wall posts, invites). init must run before use. It
 * stores the application context, registers six ExternalSDK objects with MCSConfig, then loads the
 * configuration from file. instance maps a network id to that network's singleton.
 */
package com.my.mcsocial;

import android.content.Context;

import java.util.List;

public abstract class MCSocial {

	/**
	 * Shared failure path: every success callback below extends it, so a caller handles errors in
	 * one method.
	 */
	public interface ErrorCallback {
		void onError(MCSocial mcsocial, MCSocialException exception);
	}

	public interface LoginCallback extends ErrorCallback {
		void onSuccess(MCSocial mcsocial);
	}

	public interface UserCallback extends ErrorCallback {
		void onSuccess(MCSocial mcsocial, MCSUser user);
	}

	public interface UserListCallback extends ErrorCallback {
		void onSuccess(MCSocial mcsocial, List<MCSUser> users);
	}

	public interface UserIdsCallback extends ErrorCallback {
		void onSuccess(MCSocial mcsocial, List<String> userIds);
	}

	public interface PostOnWallCallback extends ErrorCallback {
		void onSuccess(MCSocial mcsocial, MCSPost post);
	}

	public interface InviteCallback extends ErrorCallback {
		void onSuccess(MCSocial mcsocial, MCSInvite invite);
	}

	/**
	 * Network ids, used by instance() to pick a singleton and by MCSocialTracker to pick a name.
	 */
	public static final int FACEBOOK = 1;
	public static final int TWITTER = 2;
	public static final int ODNOKLASSNIKI = 3;
	public static final int MAILRU = 4;
	public static final int VKONTAKTE = 5;
	public static final int GOOGLE_PLUS = 6;
	public static final int GOOGLE_GAMES = 7;
	public static final int MY_COM = 8;

	/**
	 * Set once by init and never cleared; non-null means the library is initialized.
	 */
	private static Context mAppContext;

	protected static Context getAppContext() {
		return mAppContext;
	}

	public static void init(Context appContext) {
		// Repeated init calls return here, so registration and config loading happen only on the
		// first call.
		if (mAppContext != null) {
			return;
		}
		// Keeps the application-wide context rather than an activity that may be passed in.
		mAppContext = appContext.getApplicationContext();

		// The two Google networks are not registered here.
		MCSConfig.instance().registerExternalSDK(new MCSFacebook.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSTwitter.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSOdnoklassniki.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSMailRu.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSVKontakte.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSMyCom.ExternalSDK());

		MCSConfig.instance().loadFromFile(appContext);

		MCSLog.i(String.format("MCSocial initialized successfully. VERSION: %s; BUILD: %s",
				MCSVersion.LIB_VERSION, MCSVersion.LIB_BUILD));
	}

	public static boolean isInitialized() {
		return mAppContext != null;
	}

	/**
	 * The network of a social id, or null while it is not configured (or the id is unknown).
	 */
	static MCSocial instance(int socialId) {
		switch (socialId) {
		case FACEBOOK: return MCSFacebook.instance();
		case TWITTER: return MCSTwitter.instance();
		case ODNOKLASSNIKI: return MCSOdnoklassniki.instance();
		case MAILRU: return MCSMailRu.instance();
		case VKONTAKTE: return MCSVKontakte.instance();
		case GOOGLE_PLUS: return MCSGooglePlus.instance();
		case GOOGLE_GAMES: return MCSGoogleGames.instance();
		case MY_COM: return MCSMyCom.instance();
		default: return null;
		}
	}

	public abstract boolean isLoggedIn();

	public abstract void login(LoginCallback callback);

	public abstract void logout();

	public abstract int socialId();

	public abstract MCSAuthInfo getAuthInfo();

	public abstract void getCurrentUser(UserCallback callback);

	/**
	 * Получение информации о пользователе
	 * 
	 * @param uid
	 *            - идентификатор пользователя
	 * @param callback
	 */
	public abstract void getUser(String uid, UserCallback callback);

	/**
	 * Получение информации о пользователях
	 * 
	 * @param uids
	 *            - список идентификаторов пользователей
	 * @param callback
	 */
	public abstract void getUsers(List<String> uids, UserListCallback callback);

	/**
	 * Получение идентификаторов друзей
	 * 
	 * @param callback
	 */
	public abstract void getFriendsIds(UserIdsCallback callback);

	public abstract void postOnWall(MCSPost post, PostOnWallCallback callback);

	public abstract void postOnWallDialog(MCSPost post, PostOnWallCallback callback);

	public abstract void postOnUserWall(MCSPost post, String uid, PostOnWallCallback callback);

	public abstract void sendInvite(MCSInvite invite, InviteCallback callback);

}
