/*
 * Dagger factory with no inputs that starts the video editing chain. Each get() calls
 * ApplicationModule.provideVideoTrimmer and rejects a null result.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.videoediting.editor.VideoTrimmer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideVideoTrimmerFactory implements Factory<VideoTrimmer> {
  @Override
  public VideoTrimmer get() {
    VideoTrimmer provided = ApplicationModule.provideVideoTrimmer();
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<VideoTrimmer> create() {
    return new ApplicationModule_ProvideVideoTrimmerFactory();
  }
}
