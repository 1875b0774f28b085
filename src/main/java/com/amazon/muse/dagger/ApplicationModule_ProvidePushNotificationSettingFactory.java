/*
 * Dagger factory: each get() asks its providers for a Context and a UserPreferences, passes them
 * to ApplicationModule.providePushNotificationSetting and returns the result. Nothing is cached
 * here, so each call yields whatever the module method returns.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.settings.PushNotificationSetting;
import com.amazon.muse.settings.UserPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePushNotificationSettingFactory implements Factory<PushNotificationSetting> {
  private final Provider<Context> contextProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public ApplicationModule_ProvidePushNotificationSettingFactory(Provider<Context> contextProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public PushNotificationSetting get() {
    PushNotificationSetting provided = ApplicationModule.providePushNotificationSetting(contextProvider.get(), userPreferencesProvider.get());
    // A null from the module method fails here with this message instead of reaching the class
    // being injected.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<PushNotificationSetting> create(Provider<Context> contextProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    // Builds the same factory as the constructor.
    return new ApplicationModule_ProvidePushNotificationSettingFactory(contextProvider, userPreferencesProvider);
  }
}
