/*
 * Fills the overlaySettings field of an OverlayServiceRestartActivity from a Provider given at
 * construction, and create is a static factory that wraps that constructor.
 */
package com.amazon.muse.overlay;

import com.amazon.muse.settings.OverlaySettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OverlayServiceRestartActivity_MembersInjector implements MembersInjector<OverlayServiceRestartActivity> {
    private final Provider<OverlaySettings> overlaySettingsProvider;

    public OverlayServiceRestartActivity_MembersInjector(Provider<OverlaySettings> provider) {
        this.overlaySettingsProvider = provider;
    }

    public static MembersInjector<OverlayServiceRestartActivity> create(Provider<OverlaySettings> provider) {
        return new OverlayServiceRestartActivity_MembersInjector(provider);
    }

    /**
     * A null target is rejected with a NullPointerException before the provider is asked for
     * anything; otherwise get is called once per injection and the result is assigned directly to
     * the activity's field.
     */
    public void injectMembers(OverlayServiceRestartActivity overlayServiceRestartActivity) {
        if (overlayServiceRestartActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        overlayServiceRestartActivity.overlaySettings = this.overlaySettingsProvider.get();
    }
}
