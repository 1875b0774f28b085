// Stand-in for React Native's ReadableArray (com.facebook.react.bridge): an array handed over from
// the JS side, read-only to the native module.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    ReadableType getType(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    String getString(int index);

    ReadableMap getMap(int index);

    ReadableArray getArray(int index);
}
