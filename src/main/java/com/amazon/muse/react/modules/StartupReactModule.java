package com.amazon.muse.react.modules;

import com.amazon.muse.helpers.StartupDataHelper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Hands the startup data that is only ready after the bundle loads (the auth state) to JS, and
 * takes the bundle's startup time back for the startup metrics.
 */
public class StartupReactModule extends ReactContextBaseJavaModule {
    private static final String STARTUP_MODULE_NAME = "Startup";

    public StartupReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Resolves the JSON string of {@link StartupDataHelper#getAsyncStartupData}, which refreshes
     * the cookies first.
     */
    @ReactMethod
    public void getAsyncStartupData(Promise promise) {
        promise.resolve(StartupDataHelper.getAsyncStartupData(getReactApplicationContext()));
    }

    @ReactMethod
    public void logBundleStartupTime(String appLaunchTimeInMillis, String activityName,
                                     String activityPlatform) {
        StartupDataHelper.logBundleStartupTime(appLaunchTimeInMillis, activityName, activityPlatform);
    }

    @Override
    public String getName() {
        return STARTUP_MODULE_NAME;
    }
}
