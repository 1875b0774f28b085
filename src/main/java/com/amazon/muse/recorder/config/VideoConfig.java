/*
 * Holds the encoding and capture parameters of one clip: size, density, frame rate, bit rate,
 * duration, span and capture mode. All are fixed when built except length and clipFile, which can
 * be set later. calcBitRate derives a bit rate from the stored size and a configured factor.
 */
package com.amazon.muse.recorder.config;

import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.gamerecall.CaptureMode;

import java.io.File;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
public class VideoConfig {
  @Getter
  private int width;

  @Getter
  private int height;

  @Getter
  private int density;

  @Getter
  private int frameRate;

  @Getter
  private int bitRate;

  @Getter
  private long duration;

  @Getter
  private long desiredSpanSec;

  @Getter
  private CaptureMode captureMode;

  @Setter @Getter
  private double length;

  @Setter @Getter
  private File clipFile;

  // package-private constructor
  VideoConfig(final int width, final int height, final int density, final int frameRate,
      final int bitRate, final long duration, final long desiredSpanSec, final CaptureMode captureMode,
      double length, File clipFile) {
    this.width = width;
    this.height = height;
    this.density = density;
    this.frameRate = frameRate;
    this.bitRate = bitRate;
    this.duration = duration;
    this.desiredSpanSec = desiredSpanSec;
    this.captureMode = captureMode;
    this.length = length;
    this.clipFile = clipFile;
  }

  /**
   * Scales the client-config factor by the given fps and the stored width and height, then
   * truncates to int. With factor 0.1, fps 30 and 1280 by 720, this gives 0.1 × 30 × 921600 =
   * 2764800. The stored frameRate is not used here.
   */
  public int calcBitRate(final int fps) {
    return (int)(ClientConfig.getInstance().getFloat(ClientConfigEnum.RECORDING_VIDEO_BPS_FACTOR)
        * fps * width * height);
  }
}
