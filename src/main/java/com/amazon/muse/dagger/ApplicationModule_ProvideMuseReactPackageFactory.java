/*
 * Wraps ApplicationModule.provideMuseReactPackage as a Factory that gathers six collaborators from
 * separate providers and builds a new MuseReactPackage on every get(). These cover settings, video
 * editing, publishing and preferences. Nothing is built at construction time; each get() queries
 * all six providers afresh, so the package receives whatever those providers yield at that moment.
 * The factory is made through the constructor or the static create method, which take the
 * providers in the same order.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.publish.IPublishStoryWorkflow;
import com.amazon.muse.react.packages.MuseReactPackage;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.settings.PushNotificationSetting;
import com.amazon.muse.settings.UserPreferences;
import com.amazon.muse.videoediting.editor.VideoEditController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideMuseReactPackageFactory implements Factory<MuseReactPackage> {
  private final Provider<MotionCaptureSetting> motionCaptureSettingProvider;

  private final Provider<OverlaySettings> overlaySettingsProvider;

  private final Provider<VideoEditController> videoEditControllerProvider;

  private final Provider<IPublishStoryWorkflow> publishStoryWorkflowProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<PushNotificationSetting> pushNotificationSettingProvider;

  /**
   * Only stores the six providers; none of them is called until get().
   */
  public ApplicationModule_ProvideMuseReactPackageFactory(
      Provider<MotionCaptureSetting> motionCaptureSettingProvider,
      Provider<OverlaySettings> overlaySettingsProvider,
      Provider<VideoEditController> videoEditControllerProvider,
      Provider<IPublishStoryWorkflow> publishStoryWorkflowProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<PushNotificationSetting> pushNotificationSettingProvider) {
    this.motionCaptureSettingProvider = motionCaptureSettingProvider;
    this.overlaySettingsProvider = overlaySettingsProvider;
    this.videoEditControllerProvider = videoEditControllerProvider;
    this.publishStoryWorkflowProvider = publishStoryWorkflowProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.pushNotificationSettingProvider = pushNotificationSettingProvider;
  }

  @Override
  public MuseReactPackage get() {
    // Calls the six providers left to right: motion capture, overlay settings, video edit
    // controller, publish workflow, user preferences, push notification setting. A provider that
    // throws stops the call before the package is built.
    MuseReactPackage provided = ApplicationModule.provideMuseReactPackage(motionCaptureSettingProvider.get(), overlaySettingsProvider.get(), videoEditControllerProvider.get(), publishStoryWorkflowProvider.get(), userPreferencesProvider.get(), pushNotificationSettingProvider.get());
    // A null package from the module method triggers an exception with this message.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  /**
   * Returns the new factory typed as Factory<MuseReactPackage>, hiding the concrete class.
   */
  public static Factory<MuseReactPackage> create(
      Provider<MotionCaptureSetting> motionCaptureSettingProvider,
      Provider<OverlaySettings> overlaySettingsProvider,
      Provider<VideoEditController> videoEditControllerProvider,
      Provider<IPublishStoryWorkflow> publishStoryWorkflowProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<PushNotificationSetting> pushNotificationSettingProvider) {
    return new ApplicationModule_ProvideMuseReactPackageFactory(motionCaptureSettingProvider, overlaySettingsProvider, videoEditControllerProvider, publishStoryWorkflowProvider, userPreferencesProvider, pushNotificationSettingProvider);
  }
}
