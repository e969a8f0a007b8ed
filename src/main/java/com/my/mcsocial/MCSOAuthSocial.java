/*
 * Base for networks whose login is an OAuth implicit grant read from a redirect. login opens
 * MCSOAuthDialog and saves the token, the user id and an absolute expiry in a preferences file
 * named after the network, and isLoggedIn, execute and logout all work from that stored state.
 * Each data request wraps a subclass hook (loadUsers, loadFriendsIds, post) in a Call, which
 * execute runs on a background thread. The Call posts its own success through mUiThread, and
 * execute turns any exception into an error posted the same way. getUsers splits the ids into
 * chunks and passes them in turn to one MCSUserListBuffer, which reports a single outcome.
 */
package com.my.mcsocial;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * A network that logs in through MCSOAuthDialog (implicit flow) and answers REST calls: the token,
 * its expiry and the user id are kept in SharedPreferences; calls run in the background and report
 * on the main thread. Subclasses make the network's own calls.
 */
abstract class MCSOAuthSocial extends MCSocial {

	/**
	 * Most ids that one users request takes.
	 */
	private static final int USERS_MAX_COUNT = 100;

	/**
	 * Used for the preferences file name, for the log line when a call fails and in the "does not
	 * support" message of sendInvite.
	 */
	private final String mName;
	final MCSUiThreadHelper mUiThread;
	private final SharedPreferences mPreferences;

	/**
	 * Body of one background request; it posts its own success, and anything it throws is caught
	 * and reported by execute.
	 */
	interface Call {
		void run() throws MCSocialException, IOException, JSONException;
	}

	MCSOAuthSocial(String name) {
		mName = name;
		Context context = getAppContext();
		mUiThread = new MCSUiThreadHelper(context, this);
		// One file per network name: a subclass passing "VKontakte" gets "MCSVKontakte", holding
		// the keys token, uid and expires.
		mPreferences = context.getSharedPreferences("MCS" + name, Context.MODE_PRIVATE);
	}

	abstract String authorizeUrl();

	/**
	 * Handed to MCSOAuthDialog together with authorizeUrl; the redirect's parameters reach
	 * onRedirect as a map.
	 */
	abstract String redirectUrl();

	/**
	 * The redirect parameter that names the logged-in user.
	 */
	abstract String userIdParameter();

	/**
	 * getUser and getCurrentUser pass one id and getUsers passes at most USERS_MAX_COUNT; an empty
	 * result is read as "user not found".
	 */
	abstract List<MCSUser> loadUsers(List<String> ids) throws MCSocialException, IOException, JSONException;

	abstract List<String> loadFriendsIds() throws MCSocialException, IOException, JSONException;

	/**
	 * Posts on the wall of ownerId (null: the user's own) and returns the post's id.
	 */
	abstract String post(MCSPost post, String ownerId) throws MCSocialException, IOException, JSONException;

	/**
	 * Null before login and after logout, which is what makes isLoggedIn false.
	 */
	String accessToken() {
		return mPreferences.getString("token", null);
	}

	String userId() {
		return mPreferences.getString("uid", null);
	}

	@Override
	public boolean isLoggedIn() {
		// expires is in epoch seconds, and 0 means no known expiry, which counts as never
		// expiring; with expires_in 3600 at second 1000000 the stored value is 1003600, and the
		// user stays logged in while now is below it.
		long expires = mPreferences.getLong("expires", 0);
		return accessToken() != null && (expires == 0 || expires > System.currentTimeMillis() / 1000);
	}

	@Override
	public MCSAuthInfo getAuthInfo() {
		// No token secret is stored for these networks, so that argument is null; the expiry is
		// the stored epoch seconds, 0 when there is none.
		return isLoggedIn() ? new MCSAuthInfo(socialId(), accessToken(), null, mPreferences.getLong("expires", 0)) : null;
	}

	@Override
	public void login(final LoginCallback callback) {
		// With a token already stored, success is posted without showing the dialog and no login
		// is tracked.
		if (isLoggedIn()) {
			mUiThread.invokeLoginSuccess(callback);
			return;
		}
		new MCSOAuthDialog(MCSLifecycle.currentActivity(), authorizeUrl(), redirectUrl(), new MCSOAuthDialog.Listener() {
			@Override
			public void onRedirect(Map<String, String> values) {
				// A redirect without a token is a failure: the message is error_description,
				// otherwise error, and the text "null" when both are absent.
				if (values.get("access_token") == null) {
					String description = values.get("error_description");
					callback.onError(MCSOAuthSocial.this, new MCSocialException(-1, description != null ? description
							: String.valueOf(values.get("error"))));
					return;
				}
				// A missing or zero expires_in is saved as 0, so the token never expires.
				long expiresIn = values.containsKey("expires_in") ? Long.parseLong(values.get("expires_in")) : 0;
				// commit writes synchronously before the callback runs, so isLoggedIn and
				// accessToken already see the new values inside onSuccess; if the redirect lacks
				// userIdParameter(), uid is saved as null.
				mPreferences.edit().putString("token", values.get("access_token"))
						.putString("uid", values.get(userIdParameter()))
						.putLong("expires", expiresIn > 0 ? System.currentTimeMillis() / 1000 + expiresIn : 0).commit();
				// Called directly from the dialog listener, not posted through mUiThread.
				callback.onSuccess(MCSOAuthSocial.this);
				MCSocialTracker.instance().trackLogin(MCSOAuthSocial.this);
			}

			@Override
			public void onError(MCSocialException error) {
				callback.onError(MCSOAuthSocial.this, error);
			}
		}).show();
	}

	@Override
	public void logout() {
		// Removes token, uid and expires together.
		mPreferences.edit().clear().commit();
	}

	/**
	 * Runs the call in the background once logged in; its failure goes to the callback.
	 */
	void execute(final ErrorCallback callback, final Call call) {
		// The call never runs; the not-logged-in error still reaches the callback later, on the
		// main thread.
		if (!isLoggedIn()) {
			mUiThread.invokeError(callback, new MCSNotLoggedInException());
			return;
		}
		MCSThreadUtil.invokeInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// The call itself must post its success; execute only reports failures.
					call.run();
				} catch (MCSocialException e) {
					// A network error keeps its own code; anything else is logged and wrapped.
					mUiThread.invokeError(callback, e);
				} catch (Exception e) {
					MCSLog.error("Fail to call " + mName, e);
					mUiThread.invokeError(callback, new MCSocialException(e));
				}
			}
		});
	}

	@Override
	public void getCurrentUser(final UserCallback callback) {
		execute(callback, new Call() {
			@Override
			public void run() throws MCSocialException, IOException, JSONException {
				// Looks up the stored uid; an empty answer throws, and execute's catch turns that
				// into the callback's error.
				List<MCSUser> users = loadUsers(Collections.singletonList(userId()));
				if (users.isEmpty()) {
					throw new MCSNotFoundException("user", userId());
				}
				mUiThread.invokeUserSuccess(callback, users.get(0));
				// Tracking follows the posted success and only happens when the lookup found the
				// user.
				MCSocialTracker.instance().sendUserInfo(MCSOAuthSocial.this, users.get(0));
			}
		});
	}

	@Override
	public void getUser(final String uid, final UserCallback callback) {
		execute(callback, new Call() {
			@Override
			public void run() throws MCSocialException, IOException, JSONException {
				List<MCSUser> users = loadUsers(Collections.singletonList(uid));
				if (users.isEmpty()) {
					throw new MCSNotFoundException("user", uid);
				}
				mUiThread.invokeUserSuccess(callback, users.get(0));
			}
		});
	}

	@Override
	public void getUsers(List<String> uids, UserListCallback callback) {
		// Checked here because the buffer is built before execute runs; with 0 parts the buffer
		// posts success at once.
		if (!isLoggedIn()) {
			mUiThread.invokeUserListError(callback, new MCSNotLoggedInException());
			return;
		}
		// subList views on uids: 250 ids give [0,100), [100,200) and [200,250), so the buffer
		// waits for 3 parts.
		final List<List<String>> parts = new ArrayList<List<String>>();
		for (int from = 0; from < uids.size(); from += USERS_MAX_COUNT) {
			parts.add(uids.subList(from, Math.min(from + USERS_MAX_COUNT, uids.size())));
		}
		final MCSUserListBuffer buffer = new MCSUserListBuffer(parts.size(), callback, mUiThread);
		execute(callback, new Call() {
			@Override
			public void run() {
				// One part after another, so that the users come in the order asked.
				for (List<String> part : parts) {
					try {
						// A part that fails goes to the buffer, which reports only the first error
						// and ignores users from parts that succeed after it; the loop still
						// requests every part.
						buffer.addUsers(loadUsers(part));
					} catch (MCSocialException e) {
						buffer.onError(e);
					} catch (Exception e) {
						buffer.onError(new MCSocialException(e));
					}
				}
			}
		});
	}

	@Override
	public void getFriendsIds(final UserIdsCallback callback) {
		execute(callback, new Call() {
			@Override
			public void run() throws MCSocialException, IOException, JSONException {
				List<String> ids = loadFriendsIds();
				mUiThread.invokeUserIdsSuccess(callback, ids);
				// The tracker gets only the number of friends, with null as its third argument.
				MCSocialTracker.instance().sendFriends(MCSOAuthSocial.this, ids.size(), null);
			}
		});
	}

	@Override
	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		// A null owner makes the subclass post on the logged-in user's own wall.
		postOnUserWall(post, null, callback);
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		// Shows no dialog; it is the same own-wall post as postOnWall.
		postOnUserWall(post, null, callback);
	}

	@Override
	public void postOnUserWall(final MCSPost post, final String uid, final PostOnWallCallback callback) {
		execute(callback, new Call() {
			@Override
			public void run() throws MCSocialException, IOException, JSONException {
				// The caller's post object is filled with the new id and this network's id, then
				// handed to the callback.
				post.setId(post(post, uid));
				post.setSocialId(socialId());
				mUiThread.invokePostSuccess(callback, post);
				MCSocialTracker.instance().trackPost(MCSOAuthSocial.this, post);
			}
		});
	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		// Always reported as unsupported, whether or not the user is logged in.
		mUiThread.invokeUnsupported(callback, mName, "sendInvite");
	}
}
