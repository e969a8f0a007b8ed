// Stand-in for Google Play services (a sign-in service and a game's server, not served here): only the called members.
package com.google.android.gms.common;

public final class Scopes {
	public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final String GAMES = "https://www.googleapis.com/auth/games";

	private Scopes() {
	}
}
