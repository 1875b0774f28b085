/*
 * Exposes two package-manager operations to JavaScript: listing installed package names as a JSON
 * string, and launching an app by package name. The listing goes through PackageManagerUtils
 * inside a try block that logs a metric and rejects the promise on any exception. The launch takes
 * no promise and does nothing when no launch intent exists.
 */
package com.amazon.muse.react.modules;

import android.content.Intent;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.utils.PackageManagerUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;

import java.util.List;

public class PackageManagerModule extends ReactContextBaseJavaModule {
    private static final MuseLog logger = Logger.getLogger(PackageManagerModule.class);
    private static final String PACKAGE_MANAGER_MODULE_NAME = "PackageManager";
    private static final String EXCEPTION_GET_INSTALLED_PACKAGES =
            "Unexpected exception while getting installed packages in native module";

    public PackageManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return PACKAGE_MANAGER_MODULE_NAME;
    }

    /**
     * React Functions
     */

    @ReactMethod
    public void getInstalledPackageNames(Promise promise) {
        try {
            List<String> installedPackages = PackageManagerUtils
                    .getInstalledPackages(getReactApplicationContext());
            // Serializes the list to a JSON array string, for example ["a.b","c.d"], so JavaScript
            // receives text to parse.
            promise.resolve(new Gson().toJson(installedPackages));
        } catch (Exception ex) {
            final Metric metric = new Metric(MetricNS.PACKAGE_MANAGER,
                    MetricResult.ERROR, "PackageManager.NativeModule", ex);
            logger.e(EXCEPTION_GET_INSTALLED_PACKAGES, ex, metric);
            // The message constant also serves as the rejection code.
            promise.reject(EXCEPTION_GET_INSTALLED_PACKAGES, ex);
        }
    }

    @ReactMethod
    public void openApp(String packageName) {
        Intent launchIntent = getReactApplicationContext().
                getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry; the method then returns without any feedback to JavaScript.
        if (launchIntent != null) {
            getReactApplicationContext().startActivity(launchIntent);
        }
    }
}
