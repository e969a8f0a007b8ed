package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: the ids of the Twitter user's followers; event twitterGetFollowersIds.
 */
public class MCSTwitterGetFollowersIdsFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			MCSTwitter.instance().getFollowersIds(new MCSEventCallback(context, "twitterGetFollowersIds", MCSocial.TWITTER));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
