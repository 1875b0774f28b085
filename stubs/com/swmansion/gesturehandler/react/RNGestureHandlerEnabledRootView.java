// Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView
// (com.swmansion.gesturehandler.react): a ReactRootView; the gestures it would route belong to the
// JS UI, which does not run here.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
