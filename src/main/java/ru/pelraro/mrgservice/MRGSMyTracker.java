/*
 * Wraps an external tracking library that is reached only through reflection, so nothing here
 * refers to its classes at compile time. setParam stores the app id. init checks that the library
 * class is present and sets up its default tracker, with launch tracking on and custom parameters
 * for the app, device and user. onStart, onStop and onReceive pass activity lifecycle and
 * broadcast events on to the library. init and those three methods do nothing unless the base SDK
 * is enabled and the device runs API level 9 or higher.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class MRGSMyTracker extends MRGSExtSDK {

    /**
     * Set by setParam under the name "appId", so setParam must run before init; otherwise init
     * only logs an error.
     */
    private String mAppId;

    @Override
    String getSdkName() {
        return "MyTracker";
    }

    @Override
    void init(Context context) {
        super.init(context);

        if (isEnable()) {
            if (mAppId != null && mAppId.length() > 0) {
                if (!MRGSReflection.isClassExists("com.my.android.mytracker.MyTracker")) {
                    // A missing library class stops the app with an exception, unlike the failures
                    // below, which are only logged.
                    throw new RuntimeException("MyTracker is enabled in MRGService.xml but JAR-library does not included");
                }
                try {
                    // The app id, device id and current user id are read once, when init runs.
                    _MRCustomParamsDataProvider customParams = new _MRCustomParamsDataProvider();
                    customParams.setMrgsAppId(MRGSApplication.instance().getAppId());
                    customParams.setMrgsId(MRGSDevice.instance().getOpenUDID());
                    customParams.setMrgsUserId(MRGSUsers.instance().getCurrentUserId());
                    _TrackerParams trackerParams = new _TrackerParams();
                    trackerParams.setTrackingLaunchEnabled(true);
                    trackerParams.setCustomParams(customParams);
                    // Debug mode follows isDebug from the base class.
                    MRGSReflection.invokeStaticMethod("com.my.android.mytracker.MyTracker", "setDebugMode",
                            new Class[]{boolean.class}, isDebug());
                    // The three parameter types are passed explicitly so the method is found by
                    // signature. TrackerParams is looked up by name because the class is not
                    // referenced at compile time.
                    MRGSReflection.invokeStaticMethod("com.my.android.mytracker.MyTracker", "initDefaultTracker",
                            new Class[]{String.class, MRGSReflection.ReflectionCache.getClass("com.my.android.mytracker.TrackerParams"), Context.class},
                            mAppId, trackerParams.mInstance.getOriginalInstance(), context);
                } catch (Exception e) {
                    MRGSLog.error("Fail to initialize MyTracker", e);
                }
            } else {
                MRGSLog.error("Fail to initialize MyTracker. AppId in not set!");
            }
        }
    }

    @Override
    boolean isEnable() {
        final boolean isSupportedVersion = Build.VERSION.SDK_INT >= 9;
        return super.isEnable() && isSupportedVersion;
    }

    void onReceive(Context context, Intent intent) {
        if (isEnable()) {
            // Each broadcast creates a new receiver instance, which gets the same context and
            // intent.
            MRGSReflection.Instance instance = MRGSReflection.createInstance("com.my.android.mytracker.campaign.CampaignReceiver");
            instance.invokeMethod("onReceive", new Class[]{Context.class, Intent.class}, context, intent);
        }
    }

    void onStart(Activity activity) {
        if (isEnable()) {
            MRGSReflection.invokeStaticMethod("com.my.android.mytracker.MyTracker", "onStartActivity", new Class[]{Activity.class}, activity);
        }
    }

    void onStop(Activity activity) {
        if (isEnable()) {
            MRGSReflection.invokeStaticMethod("com.my.android.mytracker.MyTracker", "onStopActivity", new Class[]{Activity.class}, activity);
        }
    }

    @Override
    protected void setParam(String name, String value) {
        if ("appId".equals(name)) {
            mAppId = value;
        }
    }

    /**
     * Holds a library object created by class name when the wrapper is built. Each setter forwards
     * one value to the method with the same name.
     */
    private static class _MRCustomParamsDataProvider {
        private final MRGSReflection.Instance mInstance = MRGSReflection.createInstance("com.my.android.mytracker.providers.MRCustomParamsDataProvider");

        void setMrgsAppId(String argument) {
            mInstance.invokeMethod("setMrgsAppId", new Class[]{String.class}, argument);
        }

        void setMrgsId(String argument) {
            mInstance.invokeMethod("setMrgsId", new Class[]{String.class}, argument);
        }

        void setMrgsUserId(String argument) {
            mInstance.invokeMethod("setMrgsUserId", new Class[]{String.class}, argument);
        }
    }

    private static class _TrackerParams {
        /**
         * The wrapped instance is what init passes to initDefaultTracker through
         * getOriginalInstance.
         */
        private final MRGSReflection.Instance mInstance = MRGSReflection.createInstance("com.my.android.mytracker.TrackerParams");

        void setTrackingLaunchEnabled(boolean argument) {
            mInstance.invokeMethod("setTrackingLaunchEnabled", new Class[]{boolean.class}, argument);
        }

        /**
         * The signature uses the provider interface class, looked up by name, and the wrapped
         * library object is passed rather than this wrapper. If that class is missing, the error
         * is logged and rethrown only when MRGSReflection.THROW_EXCEPTIONS is set.
         */
        void setCustomParams(_MRCustomParamsDataProvider argument) {
            try {
                Class<?> dataProviderClass = MRGSReflection.ReflectionCache.getClass("com.my.android.mytracker.providers.CustomParamsDataProvider");
                mInstance.invokeMethod("setCustomParams", new Class[]{dataProviderClass}, argument.mInstance.getOriginalInstance());
            } catch (ClassNotFoundException e) {
                MRGSLog.error("Fail to set custom params for myTracker", e);
                if (MRGSReflection.THROW_EXCEPTIONS)
                    throw new RuntimeException(e);
            }
        }

    }
}
