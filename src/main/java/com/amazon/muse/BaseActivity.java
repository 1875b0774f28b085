/*
 * Base React Native activity that injects its fields before creation. It marks the app as in the
 * foreground on resume and as not in the foreground on pause and destroy. On pause and resume it
 * sends JavaScript events named with the subclass's activity name.
 */
package com.amazon.muse;

import android.os.Bundle;

import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.utils.RNBundleUpdate;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import dagger.android.AndroidInjection;

public abstract class BaseActivity extends ReactActivity {

    protected abstract String getActivityName();

    public OverlaySettings overlaySettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so overlaySettings is set before the lifecycle
        // methods below use it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overlaySettings.setMuseInForeground(false);
        RNBundleUpdate.onPause();
        // For a subclass returning "MainActivity", the event name is
        // "onActivityPause.MainActivity".
        sendEvent("onActivityPause." + getActivityName(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overlaySettings.setMuseInForeground(true);
        RNBundleUpdate.toggleBundleUpdate(true);
        sendEvent("onActivityResume." + getActivityName(), getResumeParams());
    }

    /**
     * Activities extending this class can override this to return params
     * that will be included in the "onActivityResume"
     * @return {WritableMap}
     */
    protected WritableMap getResumeParams() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overlaySettings.setMuseInForeground(false);
    }

    protected void sendEvent(String eventName, WritableMap params) {
        // Until the React context exists, the event is dropped, not queued.
        ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }
}
