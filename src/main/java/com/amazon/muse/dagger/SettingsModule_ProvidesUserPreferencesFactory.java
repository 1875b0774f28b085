/*
 * Wraps a SettingsModule provider method as a Dagger Factory. get() takes a Context and a
 * BroadcastManager from the two providers, passes them to the module's providesUserPreferences,
 * and checks the result before returning it. The static create method builds the factory from the
 * module and both providers.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.settings.UserPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Calls providesUserPreferences on every get(), so each call yields new preferences.
 */
public final class SettingsModule_ProvidesUserPreferencesFactory implements Factory<UserPreferences> {
  private final SettingsModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BroadcastManager> broadcastManagerProvider;

  public SettingsModule_ProvidesUserPreferencesFactory(SettingsModule module,
      Provider<Context> contextProvider, Provider<BroadcastManager> broadcastManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.broadcastManagerProvider = broadcastManagerProvider;
  }

  @Override
  public UserPreferences get() {
    // Both providers are asked again on each call, so their own scope decides whether the same
    // Context and BroadcastManager come back each time.
    UserPreferences provided = module.providesUserPreferences(contextProvider.get(), broadcastManagerProvider.get());
    // A null from the module throws NullPointerException with this message, because the module
    // method is not marked @Nullable.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<UserPreferences> create(SettingsModule module,
      Provider<Context> contextProvider, Provider<BroadcastManager> broadcastManagerProvider) {
    return new SettingsModule_ProvidesUserPreferencesFactory(module, contextProvider, broadcastManagerProvider);
  }
}
