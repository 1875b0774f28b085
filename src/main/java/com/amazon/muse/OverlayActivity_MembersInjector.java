/*
 * Dagger members injector that sets OverlayActivity's overlaySettings field from a provider.
 * injectMembers must run before the activity reads overlaySettings. Each call takes a fresh get(),
 * so whether instances are shared depends on the provider's scope.
 */
package com.amazon.muse;

import com.amazon.muse.settings.OverlaySettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OverlayActivity_MembersInjector
    implements MembersInjector<OverlayActivity> {
  private final Provider<OverlaySettings> overlaySettingsProvider;

  public OverlayActivity_MembersInjector(
      Provider<OverlaySettings> overlaySettingsProvider) {
    this.overlaySettingsProvider = overlaySettingsProvider;
  }

  public static MembersInjector<OverlayActivity> create(
      Provider<OverlaySettings> overlaySettingsProvider) {
    return new OverlayActivity_MembersInjector(overlaySettingsProvider);
  }

  @Override
  public void injectMembers(OverlayActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.overlaySettings = overlaySettingsProvider.get();
  }
}
