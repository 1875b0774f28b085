// Stand-in for React Native's ReactApplication (com.facebook.react): the application that owns the
// ReactNativeHost the React activities use.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
