package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: returns whether the network of the first argument is logged in.
 */
public class MCSIsLoggedInFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			return FREObject.newObject(MCSocial.instance(args[0].getAsInt()).isLoggedIn());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
