package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: initializes the library with the AIR activity's application.
 */
public class MCSInitFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			MCSocial.init(context.getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
