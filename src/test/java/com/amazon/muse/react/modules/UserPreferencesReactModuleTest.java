/*
 * Checks that UserPreferencesReactModule shares one UserPreferences with the app's other settings.
 * A value set from JS is read back by GameRecallReactModule through MotionCaptureSetting. Changes
 * made from JS and from OverlaySettings both reach JS as device events, in the order they happen.
 * The modules are built on one ReactApplicationContext, whose device-event listener records each
 * event's name and key. The module is initialized before any value changes.
 */
package com.amazon.muse.react.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.overlay.OverlayIconSize;
import com.amazon.muse.react.JsPromise;
import com.amazon.muse.settings.BasicUserPreferences;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.settings.UserPreferences;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserPreferencesReactModuleTest {
    /**
     * Preference key of the capture-enabled flag, the first value
     * GameRecallReactModule.getSettings reports.
     */
    private static final String CAPTURE_ENABLED = "com.amazon.muse.client.settings.Capture.Enabled";

    @Test
    public void aValueSetFromJsIsReadByTheAppAndEveryChangeReachesJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.PACKAGE_USAGE_STATS);
        ShadowSettings.setCanDrawOverlays(true);
        // The preferences of SettingsModule, shared by the modules as MuseReactPackage shares them.
        UserPreferences preferences = new BasicUserPreferences(
                PreferenceManager.getDefaultSharedPreferences(app), new BroadcastManager(app));
        OverlaySettings overlaySettings = new OverlaySettings(app, preferences);
        ReactApplicationContext context = new ReactApplicationContext(app);
        List<String> events = new ArrayList<>();
        // Each event carries the changed key in its data map, so the list records event name plus
        // key.
        context.addDeviceEventListener((name, data) -> events.add(name + " " + ((ReadableMap) data).getString("key")));
        UserPreferencesReactModule module = new UserPreferencesReactModule(context, preferences);
        // Called before any change, since the very first setBoolean is expected to produce an
        // event.
        module.initialize();
        GameRecallReactModule gameRecall = new GameRecallReactModule(context,
                new MotionCaptureSetting(app, preferences, overlaySettings));

        module.setBoolean(CAPTURE_ENABLED, true);
        Object[] settings = new Object[1];
        gameRecall.getSettings(args -> settings[0] = args[0]);
        // The first value from getSettings is the capture flag, so true here shows the JS write
        // reached MotionCaptureSetting.
        assertEquals(true, settings[0]);
        JsPromise promise = new JsPromise();
        // The default passed is false, so a true result comes from the stored value.
        module.getBoolean(CAPTURE_ENABLED, false, promise);
        assertEquals(true, promise.await());

        overlaySettings.setIconSize(OverlayIconSize.MAX);
        // Runs the main-looper callbacks, so the icon-size change event is delivered before the
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two events, in order: the JS write first, then the overlay icon-size write.
        assertEquals(Arrays.asList(
                UserPreferencesReactModule.ON_USER_PREFERENCE_CHANGE + " " + CAPTURE_ENABLED,
                UserPreferencesReactModule.ON_USER_PREFERENCE_CHANGE + " " + OverlaySettings.PREF_KEY_OVERLAY_ICON_SIZE),
                events);
    }
}
