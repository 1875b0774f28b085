// Stand-in for React Native's ViewManager (com.facebook.react.uimanager): makes the native view that
// the JS side names by getName(); its @ReactProp setters take the JS props. No JS UI renders here,
// so nothing asks for views unless a caller does.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);
}
