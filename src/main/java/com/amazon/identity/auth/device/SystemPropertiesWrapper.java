package com.amazon.identity.auth.device;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Reads system properties through the platform's hidden android.os.SystemProperties. A property
 * that is not set reads as the empty string.
 */
public class SystemPropertiesWrapper {
	private static final String TAG = "com.amazon.identity.auth.device.SystemPropertiesWrapper";
	private static final Method GET = findMethod("get", String.class);
	private static final Method ADD_CHANGE_CALLBACK = findMethod("addChangeCallback", Runnable.class);

	static boolean isDirectLookupAvailable() {
		return GET != null;
	}

	public String get(final String key) {
		if (GET == null) {
			return "";
		}
		try {
			return (String) GET.invoke(null, key);
		} catch (ReflectiveOperationException | RuntimeException e) {
			AuthLog.warn(TAG, "Could not read system property " + key, e);
			return "";
		}
	}

	/**
	 * Where the properties cannot be read directly, the value comes from the global settings
	 * reached through the context.
	 */
	public String getWithContext(final String key, final Context context) {
		if (isDirectLookupAvailable()) {
			return get(key);
		}
		final String value = Settings.Global.getString(context.getContentResolver(), key);
		return value == null ? "" : value;
	}

	/**
	 * Runs the listener whenever a system property changes.
	 */
	public void addListener(final Runnable listener) {
		if (ADD_CHANGE_CALLBACK == null) {
			AuthLog.info(TAG, "System property changes cannot be observed on this platform");
			return;
		}
		try {
			ADD_CHANGE_CALLBACK.invoke(null, listener);
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			AuthLog.warn(TAG, "Could not listen for system property changes", e);
		}
	}

	private static Method findMethod(final String name, final Class<?>... parameterTypes) {
		try {
			return Class.forName("android.os.SystemProperties").getMethod(name, parameterTypes);
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}
}
