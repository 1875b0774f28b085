// Stand-in for React Native's WritableArray (com.facebook.react.bridge): an array a native module
// fills for the JS side.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushMap(WritableMap map);
}
