package com.amazon.muse.react;

import android.app.Activity;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

/**
 * Delegate of the overlay screen: its root view is the gesture-handler root view, as on the main
 * screen. The screen supplies its own launch options by overriding getLaunchOptions().
 */
public class OverlayReactActivityDelegate extends ReactActivityDelegate {

    private final Activity activity;

    public OverlayReactActivityDelegate(Activity activity, String mainComponentName) {
        super(activity, mainComponentName);
        this.activity = activity;
    }

    @Override
    protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(activity);
    }
}
