/*
 * Handles its call from the AIR runtime by returning null and doing nothing else.
 */
package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class MCSRunWithPush implements FREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        return null;
    }
}
