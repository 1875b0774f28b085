package com.amazon.identity.auth.device;

import android.util.Log;

/**
 * Log calls of the identity classes, written to the platform log under the caller's tag.
 */
public final class AuthLog {

	private AuthLog() {
	}

	public static void info(final String tag, final String message) {
		Log.i(tag, message);
	}

	public static void warn(final String tag, final String message, final Throwable throwable) {
		Log.w(tag, message, throwable);
	}

	public static void error(final String tag, final String message, final Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
