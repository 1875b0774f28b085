package com.amazon.muse.react.viewmanagers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FullscreenManagerTest {

    @Test
    public void theFullscreenPropHidesAndShowsTheSystemBarsOfTheCurrentScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        FullscreenManager manager = new FullscreenManager();
        assertEquals("RCTFullscreenView", manager.getName());
        FullscreenView view = manager.createViewInstance(new ThemedReactContext(reactContext, app));
        // With no screen in front the prop changes nothing.
        manager.setFullscreen(view, true);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(activity);
        View decor = activity.getWindow().getDecorView();
        manager.setFullscreen(view, true);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
        manager.setFullscreen(view, false);
        assertEquals(0, decor.getSystemUiVisibility());
    }
}
