// Stand-in for React Native's bridge Callback (com.facebook.react.bridge): a function the JS side
// hands to a native method. The caller implements it, as the JS side would.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
