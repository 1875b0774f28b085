/*
 * Gives a bundle-update API in which every call is a no-op or returns a fixed answer. No bundle
 * file path is returned, the bundle name and version are constants, and checkForUpdate reports no
 * update straight away. toggleBundleUpdate only records a flag.
 */
package com.amazon.muse.utils;

import android.app.Application;

/**
 * Provides no-op bundle update APIs; the JS bundle is always the offline one.
 */
public final class RNBundleUpdate {
    private static boolean isBundleUpdateEnabled = false;

    public static void init(Application app) {
    }

    public static void onPause() {
    }

    public static String getJSBundleFile() {
        return null;
    }

    public static String getDefaultBundleName() {
        return "index.bundle";
    }

    public static String getRNBundleVersion() {
        return "Offline Bundle";
    }

    public static void toggleBundleUpdate(final boolean isEnabled) {
        if (RNBundleUpdate.isBundleUpdateEnabled != isEnabled) {
            RNBundleUpdate.isBundleUpdateEnabled = isEnabled;
        }
    }

    /**
     * The callback is invoked synchronously with false, so it must be non-null.
     */
    public static void checkForUpdate(ICheckForUpdateCallback callback) {
        callback.resolve(false);
    }

    public interface ICheckForUpdateCallback {
        void resolve(boolean isUpdateAvailable);
    }
}
