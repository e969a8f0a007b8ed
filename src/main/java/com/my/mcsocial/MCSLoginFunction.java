package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: logs in to the network of the first argument; event login.
 */
public class MCSLoginFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			int socialId = args[0].getAsInt();
			MCSocial.instance(socialId).login(new MCSEventCallback(context, "login", socialId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
