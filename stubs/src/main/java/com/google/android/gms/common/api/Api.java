// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.common.api;

public final class Api {
	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
