/*
 * Sets BootUpReceiver's overlaySettings field from a Provider. The provider is read on each
 * injectMembers call, so the instance each receiver gets depends on how that provider is scoped.
 */
package com.amazon.muse.receivers;

import com.amazon.muse.settings.OverlaySettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootUpReceiver_MembersInjector implements MembersInjector<BootUpReceiver> {
  private final Provider<OverlaySettings> overlaySettingsProvider;

  public BootUpReceiver_MembersInjector(Provider<OverlaySettings> overlaySettingsProvider) {
    this.overlaySettingsProvider = overlaySettingsProvider;
  }

  public static MembersInjector<BootUpReceiver> create(
      Provider<OverlaySettings> overlaySettingsProvider) {
    return new BootUpReceiver_MembersInjector(overlaySettingsProvider);
  }

  @Override
  public void injectMembers(BootUpReceiver instance) {
    // Fails early with a clear message rather than hitting a plain null dereference on the field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.overlaySettings = overlaySettingsProvider.get();
  }
}
