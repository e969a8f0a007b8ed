package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: a Google+ identification token for the server client id of the first argument; event googlePlusGetIdentificationToken.
 */
public class MCSGooglePlusGetIdentificationTokenFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		try {
			MCSGooglePlus.instance().getIdentificationToken(args[0].getAsString(), new MCSGooglePlus.IdentificationTokenCallback() {
				@Override
				public void onSuccess(String token) {
					MCSEventCallback.dispatchSuccess(context, "googlePlusGetIdentificationToken", MCSocial.GOOGLE_PLUS, "token", token);
				}

				@Override
				public void onError(MCSocialException e) {
					MCSEventCallback.dispatchError(context, "googlePlusGetIdentificationToken", MCSocial.GOOGLE_PLUS, e, null, null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
