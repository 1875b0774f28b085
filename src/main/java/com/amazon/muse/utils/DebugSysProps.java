/*
 * Reads Android system properties through reflection and falls back to the caller's default
 * whenever reading is switched off, the properties class could not be loaded, or the reflective
 * call fails.
 */
package com.amazon.muse.utils;

public final class DebugSysProps {
    // Reflection is used to access the hidden android.os.SystemProperties API
    private static final Class<?> SP = getSystemPropertiesClass();

    /**
     * While isEnabled returns false, every call returns def unchanged. If SP is null, getMethod
     * throws inside the try, so def is returned then as well.
     */
    public static String get(String key, String def) {
        if (!isEnabled()) {
            return def;
        }
        try {
            return (String) SP.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        if (!isEnabled()) {
            return def;
        }
        try {
            return (boolean) SP.getMethod("getBoolean", String.class, boolean.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    private static Class<?> getSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Both getters check this switch before they touch SP.
     */
    private static boolean isEnabled() {
        // Modify here to enable system property read
        return false;
    }
}
