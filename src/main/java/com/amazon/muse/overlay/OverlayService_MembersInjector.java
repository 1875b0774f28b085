/*
 * Copies five dependencies from providers into the fields of an OverlayService: the overlay
 * settings, the motion capture setting, the app usage monitor, the in-app overlay notification and
 * the system status listener. The providers are fixed at construction, and create simply wraps the
 * constructor. Each injectMembers call asks every provider for a value through get and assigns it.
 */
package com.amazon.muse.overlay;

import com.amazon.muse.notification.inapp.OverlayNotification;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OverlayService_MembersInjector implements MembersInjector<OverlayService> {
    private final Provider<AppUsageMonitor> appUsageMonitorProvider;
    private final Provider<MotionCaptureSetting> motionCaptureSettingProvider;
    private final Provider<OverlayNotification> overlayNotificationProvider;
    private final Provider<OverlaySettings> overlaySettingsProvider;
    private final Provider<SystemStatusListener> systemStatusListenerProvider;

    /**
     * The parameter order (settings, motion capture, usage monitor, notification, status listener)
     * differs from the order the fields are declared in, so callers of create must pass the
     * providers in this parameter order.
     */
    public OverlayService_MembersInjector(Provider<OverlaySettings> provider, Provider<MotionCaptureSetting> provider2, Provider<AppUsageMonitor> provider3, Provider<OverlayNotification> provider4, Provider<SystemStatusListener> provider5) {
        this.overlaySettingsProvider = provider;
        this.motionCaptureSettingProvider = provider2;
        this.appUsageMonitorProvider = provider3;
        this.overlayNotificationProvider = provider4;
        this.systemStatusListenerProvider = provider5;
    }

    public static MembersInjector<OverlayService> create(Provider<OverlaySettings> provider, Provider<MotionCaptureSetting> provider2, Provider<AppUsageMonitor> provider3, Provider<OverlayNotification> provider4, Provider<SystemStatusListener> provider5) {
        return new OverlayService_MembersInjector(provider, provider2, provider3, provider4, provider5);
    }

    /**
     * A null service fails before any provider is consulted. The fields are then set one after
     * another, so a provider whose get throws leaves the fields after it unassigned.
     */
    public void injectMembers(OverlayService overlayService) {
        if (overlayService == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        overlayService.overlaySettings = this.overlaySettingsProvider.get();
        overlayService.motionCaptureSetting = this.motionCaptureSettingProvider.get();
        overlayService.appUsageMonitor = this.appUsageMonitorProvider.get();
        overlayService.overlayNotification = this.overlayNotificationProvider.get();
        overlayService.systemStatusListener = this.systemStatusListenerProvider.get();
    }
}
