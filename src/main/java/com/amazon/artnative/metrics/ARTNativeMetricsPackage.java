/*
 * Gives React Native one native module wrapping the metrics instance passed in, and no view
 * managers.
 */
package com.amazon.artnative.metrics;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * React package that gives JS the ARTNativeMetrics module, recording into the given metrics.
 */
public class ARTNativeMetricsPackage implements ReactPackage {

    /**
     * Every module this package creates records into this one instance, so JS and native events
     * share the same routing.
     */
    private final ARTNativeMetrics artNativeMetrics;

    public ARTNativeMetricsPackage(ARTNativeMetrics artNativeMetrics) {
        this.artNativeMetrics = artNativeMetrics;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module, one per React context.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ARTNativeMetricsModule(reactContext, artNativeMetrics));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
