/*
 * Groups the options for one recording: the video settings and the microphone, front camera and
 * game audio flags. Only the mic and game audio flags can change after building. The static
 * duration limits are shared by all instances.
 */
package com.amazon.muse.recorder.config;

import com.amazon.muse.helpers.AppConfigHelper;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

public class RecorderConfig {

  /**
   * Read once when the class loads; these static fields are not final, so any change affects every
   * user.
   */
  public static double MAX_VIDEO_LENGTH = AppConfigHelper.getRecordingMaxDuration();

  public static double MIN_VIDEO_LENGTH = AppConfigHelper.getRecordingMinDuration();

  public static double VIDEO_BUFFER_LENGTH = 2000;

  @Getter
  private VideoConfig videoConfig;

  @Getter @Setter
  private boolean isMicEnabled;

  @Getter
  private boolean isFrontCameraEnabled;

  @Getter @Setter
  private boolean isGameAudioEnabled;


  // package-private constructor
  @Builder
  RecorderConfig(final AudioConfig audioConfig, final VideoConfig videoConfig,
      final boolean isMicEnabled, final boolean isFrontCameraEnabled, final boolean isGameAudioEnabled) {
    this.videoConfig = videoConfig;
    this.isMicEnabled = isMicEnabled;
    this.isFrontCameraEnabled = isFrontCameraEnabled;
    this.isGameAudioEnabled = isGameAudioEnabled;
  }
}
