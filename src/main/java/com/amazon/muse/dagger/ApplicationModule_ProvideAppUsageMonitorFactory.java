/*
 * Wraps ApplicationModule.provideAppUsageMonitor as a Factory that builds a new AppUsageMonitor
 * from the current Context on each get() call.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.overlay.AppUsageMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideAppUsageMonitorFactory implements Factory<AppUsageMonitor> {
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideAppUsageMonitorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppUsageMonitor get() {
    // One get() call fetches the Context once and passes it straight to new
    // AppUsageMonitor(context).
    AppUsageMonitor provided = ApplicationModule.provideAppUsageMonitor(contextProvider.get());
    // A null from the module method raises an error here instead of being returned.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<AppUsageMonitor> create(Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideAppUsageMonitorFactory(contextProvider);
  }
}
