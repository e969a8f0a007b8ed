package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: the ids of the users the Twitter user follows; event twitterGetFollowingsIds.
 */
public class MCSTwitterGetFollowingsIdsFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			MCSTwitter.instance().getFollowingsIds(new MCSEventCallback(context, "twitterGetFollowingsIds", MCSocial.TWITTER));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
