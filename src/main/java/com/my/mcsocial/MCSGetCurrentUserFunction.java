package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: the current user of the network; event getCurrentUser.
 */
public class MCSGetCurrentUserFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			int socialId = args[0].getAsInt();
			MCSocial.instance(socialId).getCurrentUser(new MCSEventCallback(context, "getCurrentUser", socialId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
