package com.my.mcsocial;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

/**
 * Native function callable from AIR: configures the network of the first argument with the
 * string arguments after it, instead of MCSocial.xml.
 */
public class MCSSetParamsFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			int socialId = args[0].getAsInt();
			switch (socialId) {
			case MCSocial.FACEBOOK:
				// The permissions come as a JSON array of strings.
				List<String> permissions = MCSJsonUtils.userIdsFromJSONString(args[2].getAsString());
				MCSFacebook.setParams(args[1].getAsString(), permissions.toArray(new String[permissions.size()]));
				break;
			case MCSocial.TWITTER:
				MCSTwitter.setParams(args[1].getAsString(), args[2].getAsString(), args[3].getAsString());
				break;
			case MCSocial.ODNOKLASSNIKI:
				MCSOdnoklassniki.setParams(args[1].getAsString(), args[2].getAsString(), args[3].getAsString());
				break;
			case MCSocial.MAILRU:
				MCSMailRu.setParams(args[1].getAsString(), args[2].getAsString());
				break;
			case MCSocial.VKONTAKTE:
				MCSVKontakte.setParams(args[1].getAsString());
				break;
			case MCSocial.MY_COM:
				MCSMyCom.setParams(args[1].getAsString(), args[2].getAsString(), args[3].getAsString());
				break;
			default:
				Log.e("MCSocial.air", "Unknown social network: " + socialId);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
