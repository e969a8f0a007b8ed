/*
 * Handles the AIR deactivate call by passing the context's activity to MCSLifecycle.onStop. Any
 * exception is dropped, and null is returned either way.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class MCSOnDeactivateFunction implements FREFunction {

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        Log.i("MCSocial.air", "MCSOnDeactivate");
        try {

            Activity activity = freContext.getActivity();
            MCSLifecycle.onStop(activity);

        } catch (Exception e) {
        }
        return null;
    }
}
