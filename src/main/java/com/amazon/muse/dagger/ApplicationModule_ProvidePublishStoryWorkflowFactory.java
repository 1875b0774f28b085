/*
 * Wraps ApplicationModule.providePublishStoryWorkflow as a Factory typed on the
 * IPublishStoryWorkflow interface: each get() builds a new PublishStoryWorkflow from the current
 * Context.
 */
package com.amazon.muse.dagger;

import android.content.Context;

import com.amazon.muse.publish.IPublishStoryWorkflow;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePublishStoryWorkflowFactory implements Factory<IPublishStoryWorkflow> {
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvidePublishStoryWorkflowFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IPublishStoryWorkflow get() {
    // The caller only sees the interface type, though the module method constructs
    // PublishStoryWorkflow.
    IPublishStoryWorkflow provided = ApplicationModule.providePublishStoryWorkflow(contextProvider.get());
    // A null result causes an exception with this message.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<IPublishStoryWorkflow> create(Provider<Context> contextProvider) {
    return new ApplicationModule_ProvidePublishStoryWorkflowFactory(contextProvider);
  }
}
