package com.amazon.muse.react.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.settings.UserPreferences;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridge module "UserPreferences": JS reads and writes the preferences it owns (such as
 * Capture.Enabled and Overlay.futureGamesEnabled) through {@link UserPreferences}, and hears every
 * preference change broadcast as ON_USER_PREFERENCE_CHANGE with the changed key.
 */
public class UserPreferencesReactModule extends EventDrivenReactContextBaseJavaModule {
    public static final String ACTION_USER_PREFERENCE_CHANGE =
            "com.amazon.muse.client.settings.ACTION_USER_PREFERENCE_CHANGE";
    public static final String EXTRA_USER_PREFERENCE_KEY =
            "com.amazon.muse.client.settings.EXTRA_USER_PREFERENCE_KEY";
    public static final String ON_USER_PREFERENCE_CHANGE = "muse.userPreferences.Change";
    private static final String USER_PREFERENCES_MODULE_NAME = "UserPreferences";

    private final UserPreferences userPreferences;

    public UserPreferencesReactModule(ReactApplicationContext reactContext,
                                      UserPreferences userPreferences) {
        super(reactContext);
        this.userPreferences = userPreferences;
    }

    @Override
    protected Pair<BroadcastReceiver, IntentFilter> createBroadcastReceiver() {
        // Runs in the base constructor, so the receiver reads nothing of this class's fields.
        return Pair.create(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WritableMap params = Arguments.createMap();
                params.putString("key", intent.getStringExtra(EXTRA_USER_PREFERENCE_KEY));
                sendEvent(ON_USER_PREFERENCE_CHANGE, params);
            }
        }, new IntentFilter(ACTION_USER_PREFERENCE_CHANGE));
    }

    @Override
    protected MetricNS getMetricNamespace() {
        return MetricNS.USER_PREFERENCES;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("ON_USER_PREFERENCE_CHANGE", ON_USER_PREFERENCE_CHANGE);
        return constants;
    }

    @ReactMethod
    public void getBoolean(String key, boolean defaultValue, Promise promise) {
        promise.resolve(userPreferences.getBoolean(key, defaultValue));
    }

    /**
     * A change made from JS is not internal, so it is broadcast to the rest of the app.
     */
    @ReactMethod
    public void setBoolean(String key, boolean value) {
        userPreferences.setBoolean(key, value, false);
    }

    @ReactMethod
    public void getInt(String key, int defaultValue, Promise promise) {
        promise.resolve(userPreferences.getInt(key, defaultValue));
    }

    @ReactMethod
    public void setInt(String key, int value) {
        userPreferences.setInt(key, value, false);
    }

    @Override
    public String getName() {
        return USER_PREFERENCES_MODULE_NAME;
    }
}
