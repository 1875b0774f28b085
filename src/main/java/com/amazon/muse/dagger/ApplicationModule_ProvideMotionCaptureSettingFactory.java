/*
 * Wraps ApplicationModule.provideMotionCaptureSetting as a Factory: each get() pulls a Context, a
 * UserPreferences and an OverlaySettings from its three providers and returns a new
 * MotionCaptureSetting.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.settings.UserPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideMotionCaptureSettingFactory implements Factory<MotionCaptureSetting> {
  private final Provider<Context> contextProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  /**
   * Supplies the OverlaySettings. Whether that instance is shared or new depends on the provider
   * passed in, not on this class.
   */
  private final Provider<OverlaySettings> overlaySettingsProvider;

  /**
   * Stores the providers without calling them, so no dependency is built until get() runs.
   */
  public ApplicationModule_ProvideMotionCaptureSettingFactory(Provider<Context> contextProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<OverlaySettings> overlaySettingsProvider) {
    this.contextProvider = contextProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.overlaySettingsProvider = overlaySettingsProvider;
  }

  @Override
  public MotionCaptureSetting get() {
    // Providers are queried in argument order: context, user preferences, overlay settings.
    MotionCaptureSetting provided = ApplicationModule.provideMotionCaptureSetting(contextProvider.get(), userPreferencesProvider.get(), overlaySettingsProvider.get());
    // Throws on a null result, so callers never receive null.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<MotionCaptureSetting> create(Provider<Context> contextProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<OverlaySettings> overlaySettingsProvider) {
    return new ApplicationModule_ProvideMotionCaptureSettingFactory(contextProvider, userPreferencesProvider, overlaySettingsProvider);
  }
}
