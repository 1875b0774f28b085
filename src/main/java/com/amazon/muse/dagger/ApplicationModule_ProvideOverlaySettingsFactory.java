/*
 * Wraps ApplicationModule.provideOverlaySettings as a Factory that reads a Context and a
 * UserPreferences from its providers on each get() and returns a new OverlaySettings.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.settings.UserPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideOverlaySettingsFactory implements Factory<OverlaySettings> {
  private final Provider<Context> contextProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public ApplicationModule_ProvideOverlaySettingsFactory(Provider<Context> contextProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public OverlaySettings get() {
    // Each call builds a separate OverlaySettings from the two freshly queried dependencies.
    OverlaySettings provided = ApplicationModule.provideOverlaySettings(contextProvider.get(), userPreferencesProvider.get());
    // Throws instead of returning null, which keeps get() non-null.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  /**
   * Static shortcut for the constructor, returning the interface type.
   */
  public static Factory<OverlaySettings> create(Provider<Context> contextProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new ApplicationModule_ProvideOverlaySettingsFactory(contextProvider, userPreferencesProvider);
  }
}
