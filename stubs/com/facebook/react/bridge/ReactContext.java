// Stand-in for React Native's ReactContext (com.facebook.react.bridge): a ContextWrapper that knows
// the host activity, tells its lifecycle and activity listeners what happens to it, holds the
// native modules the instance manager created, and stands for the JS side: an event emitted
// through getJSModule(RCTDeviceEventEmitter.class) goes to every emitter added with
// addDeviceEventListener, as the JS side would receive it. No JS engine runs.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceEventManagerModule.RCTDeviceEventEmitter> deviceEventListeners =
            new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter = (eventName, data) -> {
        for (DeviceEventManagerModule.RCTDeviceEventEmitter listener : deviceEventListeners) {
            listener.emit(eventName, data);
        }
    };
    private Map<String, NativeModule> nativeModules = Collections.emptyMap();
    private WeakReference<Activity> currentActivity;
    private boolean resumed;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Called by the instance manager once every native module of its packages exists.
     */
    public void initializeWithModules(List<NativeModule> modules) {
        Map<String, NativeModule> byName = new LinkedHashMap<>();
        for (NativeModule module : modules) {
            NativeModule existing = byName.put(module.getName(), module);
            if (existing != null) {
                throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                        + " tried to override " + existing.getClass().getSimpleName()
                        + " for module name " + module.getName());
            }
        }
        nativeModules = Collections.unmodifiableMap(byName);
    }

    /**
     * The native module the JS side reaches under this name, or null.
     */
    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(deviceEventEmitter);
    }

    /**
     * Plays the JS side's listener: it receives each event emitted through RCTDeviceEventEmitter.
     */
    public void addDeviceEventListener(DeviceEventManagerModule.RCTDeviceEventEmitter listener) {
        deviceEventListeners.add(listener);
    }

    public void removeDeviceEventListener(DeviceEventManagerModule.RCTDeviceEventEmitter listener) {
        deviceEventListeners.remove(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * A listener added while the host is resumed hears onHostResume at once.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
        if (resumed) {
            listener.onHostResume();
        }
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.remove(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        resumed = true;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        resumed = false;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        resumed = false;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostDestroy();
        }
        currentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
