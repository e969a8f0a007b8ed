/*
 * Runs sign-in and token fetching for a Google Play services network whose GoogleApiClient lives
 * inside an MCSGoogleQueue. login stores the caller's callback and asks the queue to connect. The
 * connection callbacks then end the login: success, a resolution activity, or an error. When a
 * resolution returns RESULT_OK through the activity-result listener, the code connects again and
 * the same stored callback is still pending. Work needing the client is queued on mQueue. token()
 * runs GoogleAuthUtil on a background operation and posts the outcome back through the handler it
 * is given.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * A Google Play services network: its client runs on an MCSGoogleQueue. Login connects; a failure
 * with a resolution starts it for a result and connects again on RESULT_OK; tokens come from
 * GoogleAuthUtil in the background.
 */
abstract class MCSGoogleSocial extends MCSocial implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Holds the GoogleApiClient built in the constructor; every connect, disconnect and queued
	 * operation on the client goes through it.
	 */
	final MCSGoogleQueue mQueue = new MCSGoogleQueue();
	final MCSUiThreadHelper mUiThread;
	private final String mName;
	private final String mScope;
	private LoginCallback mLoginCallback;
	/**
	 * Set only by the connection callbacks and logout. It is volatile because isLoggedIn and login
	 * may read it on another thread than the one the callbacks run on.
	 */
	private volatile boolean mConnected;
	/**
	 * Written by getAuthInfoAsync on success and cleared by logout, so getAuthInfo returns null
	 * after a logout until a new token is fetched.
	 */
	private volatile MCSAuthInfo mAuthInfo;

	/**
	 * The operations of a callback: a connection that fails to sign in is MCSNotLoggedInException.
	 */
	abstract class Operation implements MCSGoogleQueue.GoogleUIOperation {
		private final ErrorCallback mCallback;

		Operation(ErrorCallback callback) {
			mCallback = callback;
		}

		@Override
		public void onError(MCSocialException e) {
			mUiThread.invokeError(mCallback, e);
		}

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			// Maps the failure through connectionError, so a sign-in or resolution requirement
			// reaches the callback as MCSNotLoggedInException rather than a raw connection error.
			onError(connectionError(connectionResult));
		}
	}

	MCSGoogleSocial(String name, Api api, Scope scope, String tokenScope) {
		mName = name;
		mScope = tokenScope;
		mUiThread = new MCSUiThreadHelper(getAppContext(), this);
		mQueue.init(new GoogleApiClient.Builder(getAppContext()).addApi(api).addScope(scope)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this));
		// Finishes a login that was sent to a resolution activity in onConnectionFailed. Other
		// request codes, and results that arrive when no login is pending, are ignored.
		MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
				LoginCallback callback = mLoginCallback;
				if (requestCode != resolutionRequestCode() || callback == null) {
					return;
				}
				// On RESULT_OK the stored callback is kept and the connection is retried, so
				// onConnected or onConnectionFailed will complete it. Any other result drops the
				// callback and reports a user cancel.
				if (resultCode == Activity.RESULT_OK) {
					mQueue.connectApiClient();
				} else {
					mLoginCallback = null;
					callback.onError(MCSGoogleSocial.this, new MCSUserCancelException());
				}
			}
		});
	}

	/**
	 * Only SIGN_IN_REQUIRED and RESOLUTION_REQUIRED count as "not logged in"; every other code
	 * keeps the ConnectionResult inside MCSGoogleConnectionException.
	 */
	static MCSocialException connectionError(ConnectionResult result) {
		if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED
				|| result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
			return new MCSNotLoggedInException();
		}
		return new MCSGoogleConnectionException(result);
	}

	abstract String accountName(GoogleApiClient client);

	abstract void signOut(GoogleApiClient client);

	/**
	 * Adds the social id to a fixed base, so each network subclass matches only its own resolution
	 * results.
	 */
	private int resolutionRequestCode() {
		return 9000 + socialId();
	}

	@Override
	public boolean isLoggedIn() {
		return mConnected;
	}

	@Override
	public void login(LoginCallback callback) {
		// An already connected client answers at once through the UI-thread helper, without
		// touching the stored callback or the queue.
		if (mConnected) {
			mUiThread.invokeLoginSuccess(callback);
			return;
		}
		// The callback must be stored before connecting, because onConnected and
		// onConnectionFailed read it to decide whom to answer.
		mLoginCallback = callback;
		mQueue.connectApiClient();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mConnected = true;
		LoginCallback callback = mLoginCallback;
		// The field is cleared before the callback runs, so a later reconnect (after a suspension,
		// for example) does not report success a second time. The login is also tracked only when
		// a login was actually waiting.
		mLoginCallback = null;
		if (callback != null) {
			callback.onSuccess(this);
			MCSocialTracker.instance().trackLogin(this);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mConnected = false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mConnected = false;
		LoginCallback callback = mLoginCallback;
		if (callback == null) {
			return;
		}
		// When a resolution starts, the method returns with the callback still stored;
		// onActivityResult will finish it. If starting the resolution throws, the code falls
		// through to the error below.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(MCSLifecycle.currentActivity(), resolutionRequestCode());
				return;
			} catch (IntentSender.SendIntentException e) {
				MCSLog.error("Fail to start the resolution of " + mName, e);
			}
		}
		mLoginCallback = null;
		callback.onError(this, new MCSGoogleConnectionException(result));
	}

	/**
	 * Signs out and disconnects.
	 */
	@Override
	public void logout() {
		if (!mConnected) {
			return;
		}
		// The flags are cleared at once, so isLoggedIn is false and getAuthInfo returns null even
		// before the queued sign-out runs.
		mConnected = false;
		mAuthInfo = null;
		// The sign-out runs on the queue because it needs the client. The queue is stopped and the
		// client disconnected only after signOut has used the client. Errors on this path are
		// ignored.
		mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
			@Override
			public void execute(GoogleApiClient client) {
				signOut(client);
				mQueue.stop();
				mQueue.disconnectApiClient();
			}

			@Override
			public void onError(MCSocialException e) {
			}

			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
			}
		});
	}

	/**
	 * The token that getAuthInfoAsync got last, or null.
	 */
	@Override
	public MCSAuthInfo getAuthInfo() {
		return mAuthInfo;
	}

	public void getAuthInfoAsync(final MCSGooglePlus.GetAuthInfoCallback callback) {
		// Builds the token scope by prefixing the subclass's scope with "oauth2:". Any failure
		// reaches the caller as a null result, not as an exception.
		token("oauth2:" + mScope, new MCSGooglePlus.IdentificationTokenCallback() {
			@Override
			public void onSuccess(String token) {
				// The expiration date is stored as 0 because GoogleAuthUtil returns no expiry
				// here.
				mAuthInfo = new MCSAuthInfo(socialId(), token, null, 0);
				callback.onResult(mAuthInfo);
			}

			@Override
			public void onError(MCSocialException e) {
				callback.onResult(null);
			}
		});
	}

	/**
	 * Fetches a token of the scope for the signed-in account off the main thread; the callback is
	 * called on the main thread.
	 */
	void token(final String scope, final MCSGooglePlus.IdentificationTokenCallback callback) {
		mQueue.add(new MCSGoogleQueue.GoogleBackgroundOperation() {
			@Override
			public void execute(GoogleApiClient client, Handler handler) {
				String token = null;
				MCSocialException error = null;
				try {
					// Blocking call, which is why it runs in a background operation. Any
					// exception, including one from accountName, becomes an MCSocialException
					// passed to onError.
					token = GoogleAuthUtil.getToken(getAppContext(), accountName(client), scope);
				} catch (Exception e) {
					error = new MCSocialException(e);
				}
				final String result = token;
				final MCSocialException failure = error;
				// Copies the outcome into final locals and posts it through the handler, so the
				// callback never runs on the background thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callback.onSuccess(result);
						} else {
							callback.onError(failure);
						}
					}
				});
			}

			@Override
			public void onError(final MCSocialException e) {
				mUiThread.invokeCustom(new Runnable() {
					@Override
					public void run() {
						callback.onError(e);
					}
				});
			}

			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				onError(connectionError(connectionResult));
			}
		});
	}

	@Override
	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, mName, "postOnWall");
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, mName, "postOnWallDialog");
	}

	@Override
	public void postOnUserWall(MCSPost post, String uid, PostOnWallCallback callback) {
		mUiThread.invokeUnsupported(callback, mName, "postOnUserWall");
	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		mUiThread.invokeUnsupported(callback, mName, "sendInvite");
	}
}
