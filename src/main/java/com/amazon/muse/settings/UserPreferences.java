package com.amazon.muse.settings;

import java.util.Set;

/**
 * <p> An interface to interact with Android User Preferences
 */
public interface UserPreferences {

    /**
     * <p> Gets the set of string values for given key
     * @param key preference key, eg enabledPackages
     * @param defaultValue default value in case the key is not found in persistence
     * @return if found, set of strings; else default value
     */
    public Set<String> getStringSet(String key, final Set<String> defaultValue);

    /**
     * <p> Sets a string set for given key
     * @param key pref key
     * @param value new value
     */
    public void setStringSet(String key, final Set<String> value);

    /**
     * <p> Sets a string set for given key
     * @param key pref key
     * @param value new value
     * @param commit whether should be committed right away
     */
    public void setStringSet(String key, final Set<String> value, boolean commit);


    /**
     * <p> Gets the string value for given key
     * @param key preference key, eg enabledPackages
     * @param defaultValue default value in case the key is not found in persistence
     * @return if a string found, its value; else default value
     */
    public String getString(String key, String defaultValue);

    /**
     * <p> Sets the string value for given key
     * @param key preference key
     * @param value new value
     */
    public void setString(String key, String value);

    /**
     * <p> Sets the string value for given key
     * @param key preference key
     * @param value new value
     * @param commit whether should be committed right away
     */
    public void setString(String key, String value, boolean commit);

    /**
     * <p> Gets the any boolean value for given key
     * @param key preference key, eg futureGamesEnabled
     * @param defaultValue default value in case the key is not found in persistence
     * @return boolean value of the key
     */
    public boolean getBoolean(String key, boolean defaultValue);

    /**
     * <p> Sets the any boolean value for given key
     * @param key preference key, eg futureGamesEnabled
     * @param value new value
     */
    public void setBoolean(String key, boolean value);

    /**
     * <p> Sets the any boolean value for given key
     * @param key preference key, eg futureGamesEnabled
     * @param value new value
     * @param commit whether should be commited right away
     */
    public void setBoolean(String key, boolean value, boolean commit);

    /**
     * <p> Sets the any long value for given key
     * @param key preference key
     * @param value new value
     */
    public void setLong(String key, long value);

    /**
     * <p> Sets the any long value for given key
     * @param key preference key
     * @param value new value
     * @param commit whether should be committed right away
     */
    public void setLong(String key, long value, boolean commit);

    /**
     * <p> Gets the any long value for given key
     * @param key preference key
     * @param defaultValue default value in case the key is not found in persistence
     * @return long value of the key
     */
    public long getLong(String key, long defaultValue);

    /**
     * <p> Sets the any float value for given key
     * @param key preference key
     * @param value new value
     * @param commit whether should be committed right away
     */
    public void setFloat(String key, float value, boolean commit);

    /**
     * <p> Gets the any float value for given key
     * @param key preference key
     * @param defaultValue default value in case the key is not found in persistence
     * @return float value of the key
     */
    public float getFloat(String key, float defaultValue);

    /**
     * <p> Sets the any int value for given key
     * @param key preference key
     * @param value new value
     * @param commit whether should be committed right away
     */
    public void setInt(String key, int value, boolean commit);

    /**
     * <p> Gets the any int value for given key
     * @param key preference key
     * @param defaultValue default value in case the key is not found in persistence
     * @return int value of the key
     */
    public int getInt(String key, int defaultValue);
}
