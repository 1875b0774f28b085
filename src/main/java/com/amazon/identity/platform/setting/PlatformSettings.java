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
     * Lazily creates one shared instance under the class lock. The context passed on later calls
     * is ignored, so the first caller's context is kept.
     */
    public static synchronized PlatformSettings getInstance(Context context) {
        if (instance != null)
            return instance;
        return (instance = new PlatformSettings(context));
    }

    public String getSystemProperty(String s) {
        String empty = null;
        if (PlatformUtils.isContextLookupRequired())
            empty = this.mSystemPropertiesWrapper.getWithContext(s, this.mContext.getApplicationContext());
        else
            empty = this.mSystemPropertiesWrapper.get(s);
        // A missing property and an empty one both come back as null, so callers only need a null
        // check.
        if (TextUtils.isEmpty(empty))
            return null;
        return empty;
    }

    public Boolean getBooleanProperty(String s, boolean defaultSafeValue) {
        String empty = getSystemProperty(s);
        // A missing or empty value falls back to defaultSafeValue. Any other text except "true"
        // (in any case) parses as false.
        if (TextUtils.isEmpty(empty))
            return defaultSafeValue;
        return Boolean.parseBoolean(empty);
    }

    public void addListener(Runnable runnable) {
        this.mSystemPropertiesWrapper.addListener(runnable);
    }
}
