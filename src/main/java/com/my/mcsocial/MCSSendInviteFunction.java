package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: sends the second argument (invite JSON); event sendInvite.
 */
public class MCSSendInviteFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			int socialId = args[0].getAsInt();
			MCSInvite invite = MCSJsonUtils.inviteFromJSONString(args[1].getAsString());
			MCSocial.instance(socialId).sendInvite(invite, new MCSEventCallback(context, "sendInvite", socialId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
