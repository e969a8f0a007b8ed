package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: the user of the second argument's id; event getUser.
 */
public class MCSGetUserFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			int socialId = args[0].getAsInt();
			MCSocial.instance(socialId).getUser(args[1].getAsString(), new MCSEventCallback(context, "getUser", socialId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
