package com.amazon.muse.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registers the "Share" module with React Native. No native method of it is called from the Java
 * side.
 */
public class ShareReactModule extends ReactContextBaseJavaModule {
    private static final String SHARE_MODULE_NAME = "Share";

    public ShareReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return SHARE_MODULE_NAME;
    }
}
