// Stand-in for React Native's DefaultHardwareBackBtnHandler (com.facebook.react.modules.core): what
// runs when the JS side leaves a back press to the activity.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
