/*
 * Dagger factory at the end of the trimmer, editor factory and edit controller chain. get() first
 * resolves a VideoEditorFactory from its provider, then passes it to
 * ApplicationModule.provideVideoEditController. Nothing is cached between calls.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.videoediting.editor.VideoEditController;
import com.amazon.muse.videoediting.editor.VideoEditorFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideVideoEditControllerFactory implements Factory<VideoEditController> {
  private final Provider<VideoEditorFactory> videoEditorFactoryProvider;

  public ApplicationModule_ProvideVideoEditControllerFactory(Provider<VideoEditorFactory> videoEditorFactoryProvider) {
    this.videoEditorFactoryProvider = videoEditorFactoryProvider;
  }

  @Override
  public VideoEditController get() {
    VideoEditController provided = ApplicationModule.provideVideoEditController(videoEditorFactoryProvider.get());
    // A null controller fails here with this message.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<VideoEditController> create(Provider<VideoEditorFactory> videoEditorFactoryProvider) {
    return new ApplicationModule_ProvideVideoEditControllerFactory(videoEditorFactoryProvider);
  }
}
