/*
 * Reads system properties through a wrapper and turns empty results into null so callers can fall
 * back on defaults. A context-based lookup is used when the platform requires one.
 * getBooleanProperty builds on getSystemProperty, and getInstance keeps one shared instance.
 */
package com.amazon.identity.platform.setting;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.identity.auth.device.PlatformUtils;
import com.amazon.identity.auth.device.SystemPropertiesWrapper;

public class PlatformSettings {
    private static PlatformSettings instance;
    private SystemPropertiesWrapper mSystemPropertiesWrapper;
    private Context mContext;

    public PlatformSettings(Context context) {
        this.mSystemPropertiesWrapper = new SystemPropertiesWrapper();
        this.mContext = context;
    }

    /**
     * The first caller's context is kept in the shared instance; later calls return that instance
     * whatever context they pass.
     */
    public static synchronized PlatformSettings getInstance(Context context) {
        if (instance != null)
            return instance;
        return (instance = new PlatformSettings(context));
    }

    public String getSystemProperty(String key) {
        String value = null;
        if (PlatformUtils.isContextLookupRequired())
            value = this.mSystemPropertiesWrapper.getWithContext(key, this.mContext.getApplicationContext());
        else
            value = this.mSystemPropertiesWrapper.get(key);
        // Null and empty values both come back as null.
        if (TextUtils.isEmpty(value))
            return null;
        return value;
    }

    public Boolean getBooleanProperty(String key, boolean defaultSafeValue) {
        String value = getSystemProperty(key);
        if (TextUtils.isEmpty(value))
            return defaultSafeValue;
        // Any text other than "true", ignoring case, parses to false, so "yes" gives false rather
        // than the default.
        return Boolean.parseBoolean(value);
    }

    public void addListener(Runnable runnable) {
        this.mSystemPropertiesWrapper.addListener(runnable);
    }
}
