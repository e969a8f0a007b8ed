/*
 * Binds MCSGoogleSocial's queued sign-in to the Plus API and builds the user lookups on one
 * private loader, people(). That loader runs Plus.PeopleApi through the queue and converts the
 * returned buffer into MCSGooglePlusUser objects. getUser, getUsers and getFriendsIds differ only
 * in which ids they ask for and how they shape the list they get back. Load failures go to the
 * ErrorCallback each of them passes in. Results reach callers through mUiThread, and the current
 * user and the friend count are also sent to MCSocialTracker.
 */
package com.my.mcsocial;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google+ backend (social id 6): people through Plus.PeopleApi; posts and invites are not offered.
 */
public class MCSGooglePlus extends MCSGoogleSocial {

	/**
	 * MCSGetAuthInfoFunction reports a null authInfo passed to onResult as not logged in.
	 */
	public interface GetAuthInfoCallback {
		void onResult(MCSAuthInfo authInfo);
	}

	public interface IdentificationTokenCallback {
		void onSuccess(String token);

		void onError(MCSocialException e);
	}

	private static MCSGooglePlus mInstance;

	/**
	 * Returns null until MCSocial.init has run.
	 */
	public static synchronized MCSGooglePlus instance() {
		// Lazy and synchronized like MCSGoogleGames.instance; nothing is built before
		// initialisation.
		if (mInstance == null && isInitialized()) {
			mInstance = new MCSGooglePlus();
		}
		return mInstance;
	}

	private MCSGooglePlus() {
		super("Google+", Plus.API, Plus.SCOPE_PLUS_LOGIN, Scopes.PLUS_LOGIN);
	}

	@Override
	public int socialId() {
		return GOOGLE_PLUS;
	}

	@Override
	String accountName(GoogleApiClient client) {
		return Plus.AccountApi.getAccountName(client);
	}

	@Override
	void signOut(GoogleApiClient client) {
		Plus.AccountApi.clearDefaultAccount(client);
	}

	/**
	 * A token that the app's server (serverClientId) can check, for the signed-in account.
	 */
	public void getIdentificationToken(String serverClientId, IdentificationTokenCallback callback) {
		// The audience prefix asks for an ID token issued for that server client rather than for
		// an OAuth access token.
		token("audience:server:client_id:" + serverClientId, callback);
	}

	@Override
	public void getCurrentUser(final UserCallback callback) {
		mQueue.add(new Operation(callback) {
			@Override
			public void execute(GoogleApiClient client) {
				Person person = Plus.PeopleApi.getCurrentPerson(client);
				if (person == null) {
					// A null person is reported as not found, naming the signed-in account.
					mUiThread.invokeUserError(callback, new MCSNotFoundException("user", accountName(client)));
					return;
				}
				MCSGooglePlusUser user = MCSGooglePlusUser.fromPerson(person);
				mUiThread.invokeUserSuccess(callback, user);
				MCSocialTracker.instance().sendUserInfo(MCSGooglePlus.this, user);
			}
		});
	}

	/**
	 * What people() loaded.
	 */
	private interface PeopleCallback {
		void onPeople(List<MCSUser> people);
	}

	/**
	 * Loads people (the visible ones when ids is null) and hands them on; errors go to the callback.
	 */
	private void people(final List<String> ids, final ErrorCallback callback, final PeopleCallback done) {
		mQueue.add(new Operation(callback) {
			// With null ids this loads the visible people with a null page token and never asks
			// for later pages; otherwise it loads exactly the listed ids.
			@Override
			public void execute(GoogleApiClient client) {
				(ids == null ? Plus.PeopleApi.loadVisible(client, null) : Plus.PeopleApi.load(client, ids))
						.setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
							@Override
							public void onResult(People.LoadPeopleResult result) {
								if (!result.getStatus().isSuccess()) {
									// Goes to the Operation's onError, which holds the caller's
									// ErrorCallback, so done is never called for a failed load.
									onError(new MCSocialException(result.getStatus().getStatusCode(), "Fail to load people"));
									return;
								}
								PersonBuffer buffer = result.getPersonBuffer();
								List<MCSUser> people = new ArrayList<MCSUser>(buffer.getCount());
								for (int i = 0; i < buffer.getCount(); i++) {
									Person person = buffer.get(i);
									people.add(MCSGooglePlusUser.fromPerson(person));
								}
								// Released only after the loop has converted each Person and
								// before done receives the list.
								buffer.release();
								done.onPeople(people);
							}
						});
			}
		});
	}

	@Override
	public void getUser(final String uid, final UserCallback callback) {
		people(Collections.singletonList(uid), callback, new PeopleCallback() {
			@Override
			public void onPeople(List<MCSUser> people) {
				// An id that resolves to no one gives an empty list, which becomes
				// MCSNotFoundException for that uid; if several people come back, the first is
				// used.
				if (people.isEmpty()) {
					mUiThread.invokeUserError(callback, new MCSNotFoundException("user", uid));
				} else {
					mUiThread.invokeUserSuccess(callback, people.get(0));
				}
			}
		});
	}

	@Override
	public void getUsers(List<String> uids, final UserListCallback callback) {
		// The list is passed on unchanged, so a null uids list makes people() load the visible
		// people instead of specific ones.
		people(uids, callback, new PeopleCallback() {
			@Override
			public void onPeople(List<MCSUser> people) {
				mUiThread.invokeUserListSuccess(callback, people);
			}
		});
	}

	/**
	 * The people visible to the user.
	 */
	@Override
	public void getFriendsIds(final UserIdsCallback callback) {
		people(null, callback, new PeopleCallback() {
			@Override
			public void onPeople(List<MCSUser> people) {
				// Only the ids are kept; the full users loaded by people() are dropped.
				List<String> ids = new ArrayList<String>(people.size());
				for (MCSUser user : people) {
					ids.add(user.userId());
				}
				mUiThread.invokeUserIdsSuccess(callback, ids);
				// The tracker gets the number of ids, after the callback has been invoked, and
				// null as its third argument.
				MCSocialTracker.instance().sendFriends(MCSGooglePlus.this, ids.size(), null);
			}
		});
	}
}
