package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: logs out of the network of the first argument.
 */
public class MCSLogoutFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			MCSocial.instance(args[0].getAsInt()).logout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
