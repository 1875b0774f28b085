/*
 * Dagger factory in the middle of the chain: get() takes a VideoTrimmer from its provider and
 * passes it to ApplicationModule.provideVideoEditorFactory. The edit controller factory consumes
 * its result.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.videoediting.editor.VideoEditorFactory;
import com.amazon.muse.videoediting.editor.VideoTrimmer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideVideoEditorFactoryFactory implements Factory<VideoEditorFactory> {
  private final Provider<VideoTrimmer> videoTrimmerProvider;

  public ApplicationModule_ProvideVideoEditorFactoryFactory(Provider<VideoTrimmer> videoTrimmerProvider) {
    this.videoTrimmerProvider = videoTrimmerProvider;
  }

  @Override
  public VideoEditorFactory get() {
    VideoEditorFactory provided = ApplicationModule.provideVideoEditorFactory(videoTrimmerProvider.get());
    // A null editor factory fails here rather than further down the chain.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<VideoEditorFactory> create(Provider<VideoTrimmer> videoTrimmerProvider) {
    return new ApplicationModule_ProvideVideoEditorFactoryFactory(videoTrimmerProvider);
  }
}
