package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: returns whether Google+ or Google Play Games is signed in.
 */
public class MCSGoogleIsLoggedInFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			MCSGooglePlus plus = MCSGooglePlus.instance();
			MCSGoogleGames games = MCSGoogleGames.instance();
			return FREObject.newObject((plus != null && plus.isLoggedIn()) || (games != null && games.isLoggedIn()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
