// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.StubServices;

import java.io.IOException;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	/** A token that names the account and the scope; the account must be signed in to an API on the device. */
	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		if (accountName == null || !accountName.equals(StubServices.accountName(context)) || !StubServices.isSignedIn(null)) {
			throw new GoogleAuthException("UserRecoverableAuth: " + accountName);
		}
		return "google-token/" + accountName + "/" + scope;
	}
}
