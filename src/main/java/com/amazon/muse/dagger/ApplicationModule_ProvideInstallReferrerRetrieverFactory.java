/*
 * Wraps ApplicationModule.provideInstallReferrerRetriever as a Factory that combines a Context and
 * a UserPreferences from two providers into a new InstallReferrerRetriever on each get() call.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.settings.UserPreferences;
import com.amazon.muse.utils.InstallReferrerRetriever;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideInstallReferrerRetrieverFactory implements Factory<InstallReferrerRetriever> {
  private final Provider<Context> contextProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public ApplicationModule_ProvideInstallReferrerRetrieverFactory(Provider<Context> contextProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public InstallReferrerRetriever get() {
    // The Context provider is called before the UserPreferences provider, matching the module
    // method's parameter order.
    InstallReferrerRetriever provided = ApplicationModule.provideInstallReferrerRetriever(contextProvider.get(), userPreferencesProvider.get());
    // If null came back, this throws rather than returning it.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  /**
   * Same as calling the constructor, with the providers in the same order.
   */
  public static Factory<InstallReferrerRetriever> create(Provider<Context> contextProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new ApplicationModule_ProvideInstallReferrerRetrieverFactory(contextProvider, userPreferencesProvider);
  }
}
