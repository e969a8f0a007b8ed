package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: posts the second argument (post JSON) on the user's wall; event postOnWall.
 */
public class MCSPostOnWallFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			int socialId = args[0].getAsInt();
			MCSPost post = MCSJsonUtils.postFromJSONString(args[1].getAsString());
			MCSocial.instance(socialId).postOnWall(post, new MCSEventCallback(context, "postOnWall", socialId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
