/*
 * Wires the app's native features into React Native. The constructor stores six shared settings
 * and workflow objects. When React asks for modules, it builds new native modules and hands those
 * shared objects to the ones that need them. Several modules share one instance: user preferences,
 * the publish workflow and the motion capture setting each reach two modules, so state changed
 * through one module is seen by the other. Creating the view managers also initializes the cookie
 * handler for the given context, so cookies are only set up once React requests view managers.
 */
package com.amazon.muse.react.packages;

import com.amazon.muse.helpers.CookieHelper;
import com.amazon.muse.publish.IPublishStoryWorkflow;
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
import com.amazon.muse.react.viewmanagers.FullscreenManager;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.settings.PushNotificationSetting;
import com.amazon.muse.settings.UserPreferences;
import com.amazon.muse.videoediting.editor.VideoEditController;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenModule;

public class MuseReactPackage implements ReactPackage {
    /**
     * Held for the package's lifetime and passed to both OverlaySettingsReactModule and
     * GameRecallReactModule, so both work on the same setting object.
     */
    private final MotionCaptureSetting motionCaptureSetting;
    private final OverlaySettings overlaySettings;
    private final VideoEditController videoEditController;
    /**
     * Given to both VideoEditReactModule and PublishWorkflowReactModule, so an edit and a publish
     * started from the JavaScript side use the same workflow instance.
     */
    private final IPublishStoryWorkflow publishStoryWorkflow;
    /**
     * Shared by AuthenticationReactModule and UserPreferencesReactModule.
     */
    private final UserPreferences userPreferences;
    private final PushNotificationSetting pushNotificationSetting;

    /**
     * Only stores the references and does no null checks, so a null argument shows up later inside
     * the module that receives it.
     */
    public MuseReactPackage(
            MotionCaptureSetting motionCaptureSetting,
            OverlaySettings overlaySettings,
            VideoEditController videoEditController,
            IPublishStoryWorkflow publishStoryWorkflow,
            UserPreferences userPreferences,
            PushNotificationSetting pushNotificationSetting
    ) {
        this.motionCaptureSetting = motionCaptureSetting;
        this.overlaySettings = overlaySettings;
        this.videoEditController = videoEditController;
        this.publishStoryWorkflow = publishStoryWorkflow;
        this.userPreferences = userPreferences;
        this.pushNotificationSetting = pushNotificationSetting;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This also initializes the cookie handler for the React context.
        CookieHelper.getInstance().initCookieHandler(reactContext);
        // Returns a fixed-size single-element list, so callers can't add more managers to it;
        // FullscreenManager is the only native view this package exposes.
        return Arrays.asList(new FullscreenManager());
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new list and new module instances are made on every call, so calling this twice gives
        // two separate sets of modules over the same shared settings objects.
        List<NativeModule> modules = new ArrayList<>();

        // Authentication and preference modules get the same UserPreferences object, so a change
        // made through one is visible through the other.
        modules.add(new AuthenticationReactModule(reactContext, userPreferences));
        modules.add(new OverlayReactModule(reactContext));
        // The video editor module needs the publish workflow as well as the controller, because
        // edited videos are passed on to publishing.
        modules.add(new VideoEditReactModule(
                reactContext, videoEditController, publishStoryWorkflow));
        modules.add(new PublishWorkflowReactModule(reactContext, publishStoryWorkflow));
        // Overlay settings and the motion capture setting are passed together, and the same motion
        // capture object goes to GameRecallReactModule below.
        modules.add(new OverlaySettingsReactModule(
                reactContext, overlaySettings, motionCaptureSetting));
        modules.add(new GameRecallReactModule(reactContext, motionCaptureSetting));
        modules.add(new StartupReactModule(reactContext));
        modules.add(new DeviceStatsReactModule(reactContext));
        modules.add(new ClipsReactModule(reactContext));
        modules.add(new PackageManagerModule(reactContext));
        modules.add(new AppCatalogModule(reactContext));
        modules.add(new UserPreferencesReactModule(reactContext, userPreferences));
        modules.add(new OrientationReactModule(reactContext));
        modules.add(new ShareReactModule(reactContext));
        modules.add(new MetricLoggerReactModule(reactContext));
        modules.add(new AnalyticsLoggerReactModule(reactContext));
        modules.add(new ClientConfigChangeReactModule(reactContext));
        modules.add(new ArchiveClipsReactModule(reactContext));
        // Splash screen control comes from the third-party react-native-splash-screen library and
        // only needs the React context.
        modules.add(new SplashScreenModule(reactContext));
        // The push notification setting is used only by this module.
        modules.add(new NotificationSettingsReactModule(reactContext, pushNotificationSetting));
        modules.add(new InAppRatingModule(reactContext));
        return modules;
    }
}
