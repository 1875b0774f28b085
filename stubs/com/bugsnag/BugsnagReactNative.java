// Stand-in for bugsnag-react-native's BugsnagReactNative (com.bugsnag): its package serves the JS
// side's error reports, and no JS runs here, so the package offers no native modules or view
// managers. Native errors still go to the served bugsnag-android.
package com.bugsnag;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class BugsnagReactNative {
    public static ReactPackage getPackage() {
        return new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                return Collections.emptyList();
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                return Collections.emptyList();
            }
        };
    }
}
