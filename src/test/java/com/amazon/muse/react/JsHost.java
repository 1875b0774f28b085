package com.amazon.muse.react;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.RuntimeEnvironment;

/**
 * What the JS side reaches: the React context that the app's host builds from its packages
 * (MuseReactPackage among them, as MainApplication hands it to ReactUtils), with the native modules
 * and view managers it names.
 */
public final class JsHost {
    private JsHost() {
    }

    private static ReactInstanceManager manager() {
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        return manager;
    }

    public static ReactContext context() {
        return manager().getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    public static <T extends NativeModule> T module(String name) {
        return (T) context().getNativeModule(name);
    }

    public static ViewManager viewManager(String name) {
        for (ViewManager manager : manager().getViewManagers()) {
            if (manager.getName().equals(name)) {
                return manager;
            }
        }
        return null;
    }
}
