/*
 * Exposes FullscreenView to JavaScript as the native component RCTFullscreenView and maps its
 * boolean "fullscreen" prop onto the view's system-UI handling.
 */
package com.amazon.muse.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

// Responsible for managing the supported props of FullscreenView.
public class FullscreenManager extends SimpleViewManager<View> {
    /**
     * This string must match the name the JavaScript side uses to require the native component.
     */
    public static final String REACT_CLASS = "RCTFullscreenView";

    @Override
    public FullscreenView createViewInstance(ThemedReactContext reactContext) {
        return new FullscreenView(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "fullscreen")
    public void setFullscreen(FullscreenView view, boolean fullscreen) {
        view.setFullscreen(fullscreen);
    }
}
