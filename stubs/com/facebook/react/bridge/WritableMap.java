// Stand-in for React Native's WritableMap (com.facebook.react.bridge): a map a native module fills
// for the JS side.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putString(String key, String value);
}
