/*
 * Builds the native module package by hand from its settings, video editing and publishing parts,
 * creates the React Native host through ReactUtils, and checks that the resulting context holds
 * every expected native module, with FullscreenManager first among the view managers. It then
 * behaves as the JS side would: it calls one module method with a JsPromise and waits for the
 * result, and it listens for device events while a local broadcast is sent. The plain Application
 * in the config keeps MainApplication's start from running, so only objects built here take part.
 */
package com.amazon.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.muse.publish.PublishStoryWorkflow;
import com.amazon.muse.react.JsPromise;
import com.amazon.muse.react.modules.AnalyticsLoggerReactModule;
import com.amazon.muse.react.modules.AppCatalogModule;
import com.amazon.muse.react.modules.ArchiveClipsReactModule;
import com.amazon.muse.react.modules.AuthenticationReactModule;
import com.amazon.muse.react.modules.ClientConfigChangeReactModule;
import com.amazon.muse.react.modules.ClipsReactModule;
import com.amazon.muse.react.modules.DeviceStatsReactModule;
import com.amazon.muse.react.modules.GameRecallReactModule;
import com.amazon.muse.react.modules.InAppRatingModule;
import com.amazon.muse.react.modules.MetricLoggerReactModule;
import com.amazon.muse.react.modules.NotificationSettingsReactModule;
import com.amazon.muse.react.modules.OrientationReactModule;
import com.amazon.muse.react.modules.OverlayReactModule;
import com.amazon.muse.react.modules.OverlaySettingsReactModule;
import com.amazon.muse.react.modules.PackageManagerModule;
import com.amazon.muse.react.modules.PublishWorkflowReactModule;
import com.amazon.muse.react.modules.ShareReactModule;
import com.amazon.muse.react.modules.StartupReactModule;
import com.amazon.muse.react.modules.UserPreferencesReactModule;
import com.amazon.muse.react.modules.VideoEditReactModule;
import com.amazon.muse.react.packages.MuseReactPackage;
import com.amazon.muse.react.viewmanagers.FullscreenManager;
import com.amazon.muse.settings.BasicUserPreferences;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.settings.PushNotificationSetting;
import com.amazon.muse.settings.UserPreferences;
import com.amazon.muse.videoediting.editor.VideoEditController;
import com.amazon.muse.videoediting.editor.VideoEditorFactory;
import com.amazon.muse.videoediting.editor.VideoTrimmer;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenModule;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application keeps injection, receivers and jobs from MainApplication out of this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReactUtilsTest {

    @Test
    public void hostCreatesTheModulesWhoseMethodsSettlePromisesAndWhoseEventsReachJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Preferences are backed by the default SharedPreferences and report changes through a
        // BroadcastManager on the same application.
        UserPreferences preferences = new BasicUserPreferences(
                PreferenceManager.getDefaultSharedPreferences(app), new BroadcastManager(app));
        OverlaySettings overlaySettings = new OverlaySettings(app, preferences);
        // Overlay settings and preferences are the same instances everywhere they are passed, so
        // every module that receives them shares one state.
        MuseReactPackage museReactPackage = new MuseReactPackage(
                new MotionCaptureSetting(app, preferences, overlaySettings), overlaySettings,
                new VideoEditController(new VideoEditorFactory(new VideoTrimmer())), new PublishStoryWorkflow(app), preferences,
                new PushNotificationSetting(preferences));

        // What the first root view does when the main activity starts.
        ReactInstanceManager instanceManager =
                ReactUtils.createReactNativeHost(app, museReactPackage).getReactInstanceManager();
        // The context is read straight after this call, so the test relies on it being ready when
        // the call returns; a null context would fail in the loop below.
        instanceManager.createReactContextInBackground();
        ReactContext context = instanceManager.getCurrentReactContext();

        // The module's simple name is the assertion message, so a failure names the module that is
        // missing from the context.
        for (Class<? extends NativeModule> module : Arrays.<Class<? extends NativeModule>>asList(
                AuthenticationReactModule.class, OverlayReactModule.class, VideoEditReactModule.class,
                PublishWorkflowReactModule.class, OverlaySettingsReactModule.class, GameRecallReactModule.class,
                StartupReactModule.class, DeviceStatsReactModule.class, ClipsReactModule.class,
                PackageManagerModule.class, AppCatalogModule.class, UserPreferencesReactModule.class,
                OrientationReactModule.class, ShareReactModule.class, MetricLoggerReactModule.class,
                AnalyticsLoggerReactModule.class, ClientConfigChangeReactModule.class,
                ArchiveClipsReactModule.class, SplashScreenModule.class, NotificationSettingsReactModule.class,
                InAppRatingModule.class)) {
            assertNotNull(module.getSimpleName(), context.getNativeModule(module));
        }
        // This module is looked up by its registered JS name rather than by class.
        assertNotNull(context.getNativeModule("ARTNativeMetrics"));
        // Index 0 makes the order a requirement: FullscreenManager must come before any other view
        // manager.
        assertEquals(FullscreenManager.REACT_CLASS, instanceManager.getViewManagers().get(0).getName());

        // The JS side calls a method with its promise.
        JsPromise promise = new JsPromise();
        context.getNativeModule(DeviceStatsReactModule.class).getDeviceInfo(promise);
        // await returns the value the module resolved, here a JSON string whose Model field must
        // equal the device's Build.MODEL.
        assertEquals(Build.MODEL, new JSONObject((String) promise.await()).getString("Model"));

        // The JS side listens; the module was initialized, so its event is sent at once.
        List<Object> events = new ArrayList<>();
        // Each event is stored as a two-element list of its name and its data, so both can be
        // checked afterwards.
        context.addDeviceEventListener((eventName, data) -> events.add(Arrays.asList(eventName, data)));
        // sendBroadcastSync delivers to receivers before returning, which is why the event count
        // can be checked on the very next line.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(
                new Intent(AppCatalogModule.EVENT_PACKAGE_SYNC).putExtra(AppCatalogModule.PACKAGE_NAME_KEY, "com.game"));
        assertEquals(1, events.size());
        List<?> event = (List<?>) events.get(0);
        // The broadcast's action is mapped to this JS event name.
        assertEquals("muse.appCatalog.packageSync", event.get(0));
        // The package name crosses from the Intent extra into the event's map under the same key.
        assertEquals("com.game", ((ReadableMap) event.get(1)).getString(AppCatalogModule.PACKAGE_NAME_KEY));
    }
}
