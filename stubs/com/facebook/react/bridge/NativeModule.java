// Stand-in for React Native's NativeModule (com.facebook.react.bridge): a Java module the JS side
// calls by its name. The instance manager initializes it once the context is set up and tells it
// when the instance goes away.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();

    void onCatalystInstanceDestroy();
}
