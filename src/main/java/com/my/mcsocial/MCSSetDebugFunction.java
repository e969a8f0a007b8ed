/*
 * Sets the shared MCSConfig debug flag from the first argument as a boolean. A failed conversion
 * is printed, and null is returned either way.
 */
package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class MCSSetDebugFunction implements FREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        try {
            MCSConfig.instance().setDebug(freObjects[0].getAsBool());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
