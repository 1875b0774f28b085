/*
 * An invisible helper view that switches the host activity's window between immersive fullscreen
 * and normal system UI. It reads the activity through the React context each time the flag is set,
 * so it acts on whichever activity is current at that moment.
 */
package com.amazon.muse.react.viewmanagers;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.exoplayer2.util.Util;

public class FullscreenView extends View {
    private final ThemedReactContext themedReactContext;

    FullscreenView(ThemedReactContext themedReactContext) {
        super(themedReactContext);
        this.themedReactContext = themedReactContext;
    }

    public void setFullscreen(boolean fullscreen) {
        Activity activity = themedReactContext.getCurrentActivity();
        // No activity (for example while the React host is detached) means there is no window to
        // change, so the call does nothing.
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        if (fullscreen) {
            int uiOptions;
            // From KitKat on, the sticky immersive flag is added, so bars swiped into view hide
            // again by themselves. Older versions only get the hide-navigation and fullscreen
            // flags.
            if (Util.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            // Clearing all flags to 0 brings back the status and navigation bars.
            decorView.setSystemUiVisibility(0);
        }
    }
}
