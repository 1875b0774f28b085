/*
 * Dagger members injector that sets a MainActivity's overlaySettings field from a provider,
 * calling the provider again on every injection.
 */
package com.amazon.muse;

import com.amazon.muse.settings.OverlaySettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<OverlaySettings> overlaySettingsProvider;

  public MainActivity_MembersInjector(Provider<OverlaySettings> overlaySettingsProvider) {
    this.overlaySettingsProvider = overlaySettingsProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<OverlaySettings> overlaySettingsProvider) {
    return new MainActivity_MembersInjector(overlaySettingsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null instance fails here with a clear message instead of failing on the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.overlaySettings = overlaySettingsProvider.get();
  }
}
