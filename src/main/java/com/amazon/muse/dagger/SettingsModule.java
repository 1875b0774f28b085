package com.amazon.muse.dagger;

import android.content.Context;
import android.preference.PreferenceManager;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.settings.BasicUserPreferences;
import com.amazon.muse.settings.UserPreferences;

/**
 * Provides the app's user preferences: the default shared preferences of the application.
 */
public class SettingsModule {
    public SettingsModule() {
    }

    UserPreferences providesUserPreferences(Context context, BroadcastManager broadcastManager) {
        return new BasicUserPreferences(PreferenceManager.getDefaultSharedPreferences(context), broadcastManager);
    }
}
