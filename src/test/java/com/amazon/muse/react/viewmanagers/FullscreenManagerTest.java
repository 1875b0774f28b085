/*
 * Checks that the fullscreen view manager, fetched from the JS host by its registered view name,
 * sets and clears the immersive system UI flags on the decor view of the activity in front. It
 * also checks that the flags stay untouched once that activity has been destroyed.
 */
package com.amazon.muse.react.viewmanagers;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.amazon.muse.MainActivity;
import com.amazon.muse.react.JsHost;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullscreenManagerTest {

    @Test
    public void theFullscreenPropHidesAndShowsTheSystemBarsOfTheScreenInFront() {
        // setup() takes MainActivity through create, start and resume, so it is the screen in
        // front.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        FullscreenManager manager = (FullscreenManager) JsHost.viewManager("RCTFullscreenView");
        // The themed context wraps the host's React context with this activity.
        FullscreenView view = manager.createViewInstance(
                new ThemedReactContext((ReactApplicationContext) JsHost.context(), screen.get()));
        View decor = screen.get().getWindow().getDecorView();

        manager.setFullscreen(view, true);
        // true sets hide-navigation, fullscreen and immersive-sticky together, and false clears
        // all three back to 0.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
        manager.setFullscreen(view, false);
        assertEquals(0, decor.getSystemUiVisibility());

        // With no screen in front the prop changes nothing.
        screen.pause().stop().destroy();
        manager.setFullscreen(view, true);
        // The destroyed activity's decor view can still be read, so it shows that nothing was
        // written to it.
        assertEquals(0, decor.getSystemUiVisibility());
    }
}
