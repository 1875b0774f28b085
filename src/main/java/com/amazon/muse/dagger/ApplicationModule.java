/*
 * Static methods that each build one of the app's shared objects from the arguments they are
 * given, constructing a fresh instance on every call. Results feed one another:
 * provideVideoTrimmer feeds provideVideoEditorFactory, which feeds provideVideoEditController, and
 * provideOverlaySettings feeds provideMotionCaptureSetting and provideAppCatalogSyncManager.
 * provideMuseReactPackage gathers six of these results. Context and UserPreferences are only taken
 * as parameters and are built nowhere in this class, so the caller must supply them.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.appcatalog.AppCatalogSyncManager;
import com.amazon.muse.notification.inapp.OverlayNotification;
import com.amazon.muse.notification.push.PushNotificationChannelFactory;
import com.amazon.muse.notification.push.PushNotificationManager;
import com.amazon.muse.overlay.AppUsageMonitor;
import com.amazon.muse.overlay.SystemStatusListener;
import com.amazon.muse.publish.IPublishStoryWorkflow;
import com.amazon.muse.publish.PublishStoryWorkflow;
import com.amazon.muse.react.packages.MuseReactPackage;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.settings.PushNotificationSetting;
import com.amazon.muse.settings.UserPreferences;
import com.amazon.muse.utils.InstallReferrerRetriever;
import com.amazon.muse.videoediting.editor.VideoEditController;
import com.amazon.muse.videoediting.editor.VideoEditorFactory;
import com.amazon.muse.videoediting.editor.VideoTrimmer;

/**
 * Abstract and holding only static methods, so callers reach the methods by class name rather than
 * through an instance.
 */
public abstract class ApplicationModule {
    static AppUsageMonitor provideAppUsageMonitor(Context context) {
        return new AppUsageMonitor(context);
    }

    static SystemStatusListener provideSystemStatusListener() {
        return new SystemStatusListener();
    }

    /**
     * The OverlaySettings argument must be built first, for example through
     * provideOverlaySettings.
     */
    static MotionCaptureSetting provideMotionCaptureSetting(
            Context context,
            UserPreferences userPreferences,
            OverlaySettings overlaySettings) {
        return new MotionCaptureSetting(context, userPreferences, overlaySettings);
    }

    static OverlaySettings provideOverlaySettings(Context context, UserPreferences userPreferences) {
        return new OverlaySettings(context, userPreferences);
    }

    /**
     * The arguments reach the constructor in the reverse of this method's parameter order:
     * overlaySettings first, then context.
     */
    static AppCatalogSyncManager provideAppCatalogSyncManager(
            Context context,
            OverlaySettings overlaySettings) {
        return new AppCatalogSyncManager(overlaySettings, context);
    }

    static BroadcastManager provideBroadcastManager(Context context) {
        return new BroadcastManager(context);
    }

    static VideoEditController provideVideoEditController(VideoEditorFactory videoEditorFactory) {
        return new VideoEditController(videoEditorFactory);
    }

    /**
     * Declared to return the IPublishStoryWorkflow interface while constructing
     * PublishStoryWorkflow, so callers depend only on the interface.
     */
    static IPublishStoryWorkflow providePublishStoryWorkflow(Context context) {
        return new PublishStoryWorkflow(context);
    }

    static PushNotificationSetting providePushNotificationSetting(Context context, UserPreferences userPreferences) {
        return new PushNotificationSetting(userPreferences);
    }

    /**
     * Takes six already built collaborators and passes them on in the same order. It is the last
     * step of the VideoEditController and MotionCaptureSetting chains.
     */
    static MuseReactPackage provideMuseReactPackage(
            MotionCaptureSetting motionCaptureSetting,
            OverlaySettings overlaySettings,
            VideoEditController videoEditController,
            IPublishStoryWorkflow publishStoryWorkflow,
            UserPreferences userPreferences,
            PushNotificationSetting pushNotificationSetting) {
        return new MuseReactPackage(motionCaptureSetting, overlaySettings,
                videoEditController, publishStoryWorkflow, userPreferences, pushNotificationSetting);
    }

    static VideoEditorFactory provideVideoEditorFactory(VideoTrimmer videoTrimmer) {
        return new VideoEditorFactory(videoTrimmer);
    }

    static VideoTrimmer provideVideoTrimmer() {
        return new VideoTrimmer();
    }

    /**
     * A new PushNotificationChannelFactory is created on every call rather than taken as a
     * parameter, so each manager gets its own channel factory.
     */
    static PushNotificationManager providePushNotificationManager(Context  context,
                                                                  PushNotificationSetting setting) {
        return new PushNotificationManager(context, new PushNotificationChannelFactory(), setting);
    }

    static OverlayNotification provideOverlayNotification(Context context) {
        return new OverlayNotification(context);
    }

    static InstallReferrerRetriever provideInstallReferrerRetriever(Context context, UserPreferences userPreferences) {
        return new InstallReferrerRetriever(context, userPreferences);
    }
}
