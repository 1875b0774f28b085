package com.amazon.muse.errors;

import android.app.Application;

import com.amazon.muse.clientconfig.ClientConfig;
import com.bugsnag.android.Bugsnag;

/**
 * Starts the Bugsnag client with the settings of the manifest (its API key meta-data), reporting
 * errors under the app's persisted user id.
 */
public final class BugsnagConfig {
    private static String userId;

    private BugsnagConfig() {
    }

    public static void init(Application application) {
        userId = ClientConfig.getInstance().getUnauthenticatedUserId();
        Bugsnag.init(application).setUserId(userId);
    }

    /**
     * The id Bugsnag reports errors under; null before init.
     */
    public static String getUserId() {
        return userId;
    }
}
