// Stand-in for React Native's LifecycleEventListener (com.facebook.react.bridge): told by the
// ReactContext when the host activity resumes, pauses and is destroyed.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
