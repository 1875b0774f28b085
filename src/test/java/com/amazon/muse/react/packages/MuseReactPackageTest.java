/*
 * Builds a MuseReactPackage from the collaborators the app wires together. These are preferences
 * backed by the default shared preferences, overlay and motion-capture settings, the video edit
 * controller chain, the publish workflow and the push notification setting. The test then checks
 * that each native module the package creates can be found under the name JavaScript looks it up
 * by. The ReactApplicationContext has to be initialised with the created module list before
 * getNativeModule can find anything.
 */
package com.amazon.muse.react.packages;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.publish.PublishStoryWorkflow;
import com.amazon.muse.react.modules.OrientationReactModule;
import com.amazon.muse.react.modules.ShareReactModule;
import com.amazon.muse.react.modules.StartupReactModule;
import com.amazon.muse.react.modules.UserPreferencesReactModule;
import com.amazon.muse.react.modules.VideoEditReactModule;
import com.amazon.muse.settings.BasicUserPreferences;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.settings.PushNotificationSetting;
import com.amazon.muse.settings.UserPreferences;
import com.amazon.muse.videoediting.editor.VideoEditController;
import com.amazon.muse.videoediting.editor.VideoEditorFactory;
import com.amazon.muse.videoediting.editor.VideoTrimmer;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MuseReactPackageTest {

    @Test
    public void theAddedModulesAreRegisteredUnderTheirNames() {
        Application app = RuntimeEnvironment.getApplication();
        // One preferences instance is shared by the overlay, motion-capture and push notification
        // settings, as in the running app.
        UserPreferences preferences = new BasicUserPreferences(
                PreferenceManager.getDefaultSharedPreferences(app), new BroadcastManager(app));
        // The same overlaySettings goes both into MotionCaptureSetting and into the package
        // itself.
        OverlaySettings overlaySettings = new OverlaySettings(app, preferences);
        MuseReactPackage reactPackage = new MuseReactPackage(
                new MotionCaptureSetting(app, preferences, overlaySettings), overlaySettings,
                new VideoEditController(new VideoEditorFactory(new VideoTrimmer())),
                new PublishStoryWorkflow(app), preferences, new PushNotificationSetting(preferences));

        ReactApplicationContext context = new ReactApplicationContext(app);
        // The modules are created with the same context they are then registered in.
        context.initializeWithModules(reactPackage.createNativeModules(context));

        // instanceof is false for null, so an unregistered name fails the check just as a wrong
        // class would.
        assertTrue(context.getNativeModule("Orientation") instanceof OrientationReactModule);
        assertTrue(context.getNativeModule("Share") instanceof ShareReactModule);
        assertTrue(context.getNativeModule("Startup") instanceof StartupReactModule);
        assertTrue(context.getNativeModule("UserPreferences") instanceof UserPreferencesReactModule);
        // VideoEdit needs the controller and workflow passed to the package constructor. Its
        // lookup shows those reached the module.
        assertTrue(context.getNativeModule("VideoEdit") instanceof VideoEditReactModule);
    }
}
