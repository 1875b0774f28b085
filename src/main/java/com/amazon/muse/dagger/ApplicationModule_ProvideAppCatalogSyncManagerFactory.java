/*
 * Adapts ApplicationModule.provideAppCatalogSyncManager to a Factory: each get() pulls a Context
 * and an OverlaySettings from the stored providers and returns the newly built manager.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.appcatalog.AppCatalogSyncManager;
import com.amazon.muse.settings.OverlaySettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideAppCatalogSyncManagerFactory implements Factory<AppCatalogSyncManager> {
  private final Provider<Context> contextProvider;

  private final Provider<OverlaySettings> overlaySettingsProvider;

  public ApplicationModule_ProvideAppCatalogSyncManagerFactory(Provider<Context> contextProvider,
      Provider<OverlaySettings> overlaySettingsProvider) {
    this.contextProvider = contextProvider;
    this.overlaySettingsProvider = overlaySettingsProvider;
  }

  @Override
  public AppCatalogSyncManager get() {
    // Both providers are queried on every call, so whatever they return at that moment is used,
    // and the module method then builds a new manager from them.
    AppCatalogSyncManager provided = ApplicationModule.provideAppCatalogSyncManager(contextProvider.get(), overlaySettingsProvider.get());
    // Throws with this message if the module method returned null, so get() never hands out null.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<AppCatalogSyncManager> create(Provider<Context> contextProvider,
      Provider<OverlaySettings> overlaySettingsProvider) {
    return new ApplicationModule_ProvideAppCatalogSyncManagerFactory(contextProvider, overlaySettingsProvider);
  }
}
