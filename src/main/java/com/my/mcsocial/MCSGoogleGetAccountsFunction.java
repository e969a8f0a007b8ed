package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONArray;

/**
 * Native function callable from AIR: returns the names of the device's Google accounts as a JSON array.
 */
public class MCSGoogleGetAccountsFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			return FREObject.newObject(new JSONArray(MCSGoogleAccount.getAvailableAccounts()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
