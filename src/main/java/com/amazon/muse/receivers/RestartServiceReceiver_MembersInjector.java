/*
 * Fills RestartServiceReceiver's overlaySettings field from a Provider. This is the step
 * AndroidInjection.inject carries out when onReceive starts. The provider is read again on each
 * call, so repeated broadcasts get whatever instance its scope returns.
 */
package com.amazon.muse.receivers;

import com.amazon.muse.settings.OverlaySettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RestartServiceReceiver_MembersInjector
    implements MembersInjector<RestartServiceReceiver> {
  private final Provider<OverlaySettings> overlaySettingsProvider;

  public RestartServiceReceiver_MembersInjector(Provider<OverlaySettings> overlaySettingsProvider) {
    this.overlaySettingsProvider = overlaySettingsProvider;
  }

  public static MembersInjector<RestartServiceReceiver> create(
      Provider<OverlaySettings> overlaySettingsProvider) {
    return new RestartServiceReceiver_MembersInjector(overlaySettingsProvider);
  }

  @Override
  public void injectMembers(RestartServiceReceiver instance) {
    // A null receiver is rejected with a clear message before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is package-private, so this injector must stay in the same package as the
    // receiver.
    instance.overlaySettings = overlaySettingsProvider.get();
  }
}
