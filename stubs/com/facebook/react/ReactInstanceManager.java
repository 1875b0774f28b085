// Stand-in for React Native's ReactInstanceManager (com.facebook.react): the host's part of React
// Native, in plain Java. Started by the first root view (or a caller), it builds a
// ReactApplicationContext over the application, creates every native module and view manager from
// the packages in their order and initializes the modules; it passes the host activity's resume,
// pause, destroy, results and new intents on to the context. There is no JS engine: the context's
// listeners stand for the JS side.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private ReactApplicationContext currentReactContext;
    private List<ViewManager> viewManagers = Collections.emptyList();
    private Activity currentActivity;
    private boolean resumed;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = new ArrayList<>(packages);
    }

    /**
     * Sets up the context on the calling thread, once; later calls do nothing.
     */
    public synchronized void createReactContextInBackground() {
        if (currentReactContext != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> managers = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        for (ReactPackage reactPackage : packages) {
            managers.addAll(reactPackage.createViewManagers(reactContext));
        }
        reactContext.initializeWithModules(modules);
        viewManagers = Collections.unmodifiableList(managers);
        currentReactContext = reactContext;
        for (NativeModule module : modules) {
            module.initialize();
        }
        if (resumed && currentActivity != null) {
            reactContext.onHostResume(currentActivity);
        }
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public List<ViewManager> getViewManagers() {
        return viewManagers;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        resumed = true;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        if (activity != currentActivity) {
            return;
        }
        resumed = false;
        if (currentReactContext != null) {
            currentReactContext.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity != currentActivity) {
            return;
        }
        resumed = false;
        currentActivity = null;
        if (currentReactContext != null) {
            currentReactContext.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (currentReactContext != null) {
            currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (currentReactContext != null) {
            currentReactContext.onNewIntent(intent);
        }
    }
}
