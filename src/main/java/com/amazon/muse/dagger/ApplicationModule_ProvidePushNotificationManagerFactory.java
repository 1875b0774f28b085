/*
 * Wraps ApplicationModule.providePushNotificationManager as a Factory: each get() combines the
 * current Context and PushNotificationSetting into a new PushNotificationManager.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.notification.push.PushNotificationManager;
import com.amazon.muse.settings.PushNotificationSetting;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePushNotificationManagerFactory implements Factory<PushNotificationManager> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the setting handed to each new manager; the channel factory is created inside the
   * module method, not taken from a provider.
   */
  private final Provider<PushNotificationSetting> pushNotificationSettingProvider;

  public ApplicationModule_ProvidePushNotificationManagerFactory(Provider<Context> contextProvider,
      Provider<PushNotificationSetting> pushNotificationSettingProvider) {
    this.contextProvider = contextProvider;
    this.pushNotificationSettingProvider = pushNotificationSettingProvider;
  }

  @Override
  public PushNotificationManager get() {
    // In one get() call, contextProvider.get() and pushNotificationSettingProvider.get() each run
    // once, then the module method builds a manager with its own new
    // PushNotificationChannelFactory.
    PushNotificationManager provided = ApplicationModule.providePushNotificationManager(contextProvider.get(), pushNotificationSettingProvider.get());
    // Throws if that manager is null.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<PushNotificationManager> create(Provider<Context> contextProvider,
      Provider<PushNotificationSetting> pushNotificationSettingProvider) {
    return new ApplicationModule_ProvidePushNotificationManagerFactory(contextProvider, pushNotificationSettingProvider);
  }
}
