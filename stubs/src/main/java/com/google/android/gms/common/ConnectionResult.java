// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.Api;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int INVALID_ACCOUNT = 5;
	public static final int RESOLUTION_REQUIRED = 6;

	private final int mErrorCode;
	private final Intent mResolution;
	private final Api mApi;

	public ConnectionResult(int errorCode, Intent resolution, Api api) {
		mErrorCode = errorCode;
		mResolution = resolution;
		mApi = api;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	/**
	 * Starts the resolution as an Intent through startActivityForResult, while Play services
	 * starts a PendingIntent's IntentSender through startIntentSenderForResult.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (mResolution == null) {
			throw new IntentSender.SendIntentException("no resolution");
		}
		StubServices.awaitSignIn(requestCode, mApi);
		activity.startActivityForResult(mResolution, requestCode);
	}
}
