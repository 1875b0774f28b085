/*
 * Builds Intents flagged to include stopped packages, so components of apps that have never run or
 * were force-stopped can still receive them.
 */
package com.amazon.identity.auth.device;

import android.annotation.SuppressLint;
import android.content.Intent;

/**
 * Creates Intents that also reach stopped packages.
 */
public final class IntentFactory {
	
	public static Intent createActionIntent (final String action) {
		final Intent intent = createIntent();
		intent.setAction(action);
		return intent;
	}
	
	@SuppressLint("InlinedApi")
	public static Intent createIntent ()
	{
		final Intent intent = new Intent();
		// setFlags replaces any existing flags, so callers must use addFlags afterwards.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		return intent;
	}
}
