package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Native function callable from AIR: makes the AIR activity the current one.
 */
public class MCSOnActivateFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			MCSLifecycle.onStart(context.getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
