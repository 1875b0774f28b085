/*
 * Wraps ApplicationModule.provideOverlayNotification as a Factory: each get() reads the Context
 * provider and returns a newly constructed OverlayNotification.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.notification.inapp.OverlayNotification;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideOverlayNotificationFactory implements Factory<OverlayNotification> {
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideOverlayNotificationFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OverlayNotification get() {
    // A new OverlayNotification is made per call, so two get() calls give two distinct objects.
    OverlayNotification provided = ApplicationModule.provideOverlayNotification(contextProvider.get());
    // A null from the module method becomes an exception here.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<OverlayNotification> create(Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideOverlayNotificationFactory(contextProvider);
  }
}
