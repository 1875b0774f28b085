/*
 * Stores user preferences in a SharedPreferences instance, writing each key with apply() and then
 * broadcasting an ACTION_USER_PREFERENCE_CHANGE intent that names the key, unless the write is
 * marked internal. Setters without the isInternal flag pass true, so they never broadcast. Once
 * registered as a SharedPreferences listener, it broadcasts for every changed key it is told
 * about.
 */
package com.amazon.muse.settings;

import android.content.Intent;
import android.content.SharedPreferences;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.logging.Logger;

import java.util.Set;

public class BasicUserPreferences implements  UserPreferences, SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences preferences;
    private BroadcastManager broadcastManager;

    static {
        Logger.getLogger(BasicUserPreferences.class);
    }

    public BasicUserPreferences(SharedPreferences preferences, BroadcastManager broadcastManager) {
        this.preferences = preferences;
        this.broadcastManager = broadcastManager;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Getters return defaultValue when the key is absent; if the key was stored with another
        // type, SharedPreferences throws ClassCastException.
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        // Delegates with isInternal set to true, so no broadcast is sent.
        setBoolean(key, value, true);
    }

    @Override
    public void setBoolean(String key, boolean value, boolean isInternal) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the value but a disk failure is not reported here.
        preferences.edit()
                .putBoolean(key, value)
                .apply();
        notifyChange(key, isInternal);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void setString(String key, String value) {
        setString(key, value, true);
    }

    @Override
    public void setString(String key, String value, boolean isInternal) {
        preferences.edit()
                .putString(key, value)
                .apply();
        notifyChange(key, isInternal);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        // SharedPreferences documents that the returned set must not be modified, so copy it
        // before changing it.
        return preferences.getStringSet(key, defaultValue);
    }

    @Override
    public void setStringSet(String key, Set<String> value) {
        setStringSet(key, value, true);
    }

    @Override
    public void setStringSet(String key, Set<String> value, boolean isInternal) {
        preferences.edit()
                .putStringSet(key, value)
                .apply();
        notifyChange(key, isInternal);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * setInt and setFloat exist only in this three-argument form, so each caller chooses whether a
     * broadcast is sent.
     */
    @Override
    public void setInt(String key, int value, boolean isInternal) {
        preferences.edit()
                .putInt(key, value)
                .apply();
        notifyChange(key, isInternal);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    @Override
    public void setFloat(String key, float value, boolean isInternal) {
        preferences.edit()
                .putFloat(key, value)
                .apply();
        notifyChange(key, isInternal);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void setLong(String key, long value) {
        setLong(key, value, true);
    }

    @Override
    public void setLong(String key, long value, boolean isInternal) {
        preferences.edit()
                .putLong(key, value)
                .apply();
        notifyChange(key, isInternal);
    }

    private void notifyChange(String key, boolean isInternal) {
        // If it was an internal change, we don't need to send a broadcast.
        if (isInternal) {
            return;
        }
        // The intent carries only the key, so receivers must read the new value back themselves.
        Intent intent = new Intent("com.amazon.muse.client.settings.ACTION_USER_PREFERENCE_CHANGE");
        intent.putExtra("com.amazon.muse.client.settings.EXTRA_USER_PREFERENCE_KEY", key);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences,
            String key)
    {
        // Every change this listener is told about is broadcast, whatever code made the write.
        notifyChange(key, false);
    }
}
