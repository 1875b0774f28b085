/*
 * Wraps ApplicationModule.provideBroadcastManager as a Factory: every get() asks the Context
 * provider again and returns a freshly built BroadcastManager.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.BroadcastManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideBroadcastManagerFactory implements Factory<BroadcastManager> {
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideBroadcastManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BroadcastManager get() {
    BroadcastManager provided = ApplicationModule.provideBroadcastManager(contextProvider.get());
    // Rejects a null result with an exception, keeping get() non-null.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  /**
   * Static equivalent of the constructor that exposes the result only through the Factory
   * interface.
   */
  public static Factory<BroadcastManager> create(Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideBroadcastManagerFactory(contextProvider);
  }
}
