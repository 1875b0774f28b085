/*
 * Dagger factory with no inputs: each get() calls ApplicationModule.provideSystemStatusListener
 * and fails on a null result.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.overlay.SystemStatusListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideSystemStatusListenerFactory implements Factory<SystemStatusListener> {
  @Override
  public SystemStatusListener get() {
    SystemStatusListener provided = ApplicationModule.provideSystemStatusListener();
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<SystemStatusListener> create() {
    return new ApplicationModule_ProvideSystemStatusListenerFactory();
  }
}
