package com.amazon.muse.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registers the "Orientation" module with React Native. No native method of it is called from the
 * Java side.
 */
public class OrientationReactModule extends ReactContextBaseJavaModule {
    private static final String ORIENTATION_MODULE_NAME = "Orientation";

    public OrientationReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return ORIENTATION_MODULE_NAME;
    }
}
