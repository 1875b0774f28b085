/*
 * Describes one recording: its package, capture mode, video and audio encoding settings, length,
 * capture flags, creation time and file path. Lombok generates getters, setters and a no-argument
 * constructor, and the all-field constructor backs the builder. fromRecorderConfig fills a builder
 * from a RecorderConfig plus fixed audio settings, and the caller completes it before calling
 * build().
 */
package com.amazon.muse.gamerecall.db.model;

import android.media.MediaFormat;

import com.amazon.muse.gamerecall.AudioMIMEType;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.VideoMIMEType;
import com.amazon.muse.recorder.config.RecorderConfig;

import java.util.Date;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class BasicMetadata {
    private String packageId;
    private CaptureMode captureMode;

    private String identifier;

    private int resHeight;
    private int resWidth;
    private int videoFrameRate;
    private int videoBitrate;
    private VideoMIMEType videoCodec;

    private AudioMIMEType audioCodec;
    private int audioBitrate;
    private int audioSampleRate;
    private int audioSamplePerFrame;
    private int audioChannelCount;

    private long length;

    private boolean micEnabled;
    private boolean frontCameraEnabled;

    private Date createdDate;
    private String filePath;

    /**
     * The builder accepts gameAudioEnabled, but no field stores it; it only feeds micEnabled, so a
     * game-audio-only recording reads back with micEnabled true.
     */
    @Builder
    public BasicMetadata(String packageId,
                         CaptureMode captureMode,
                         String identifier,
                         int resHeight,
                         int resWidth,
                         int videoFrameRate,
                         int videoBitrate,
                         VideoMIMEType videoCodec,
                         AudioMIMEType audioCodec,
                         int audioBitrate,
                         int audioSampleRate,
                         int audioSamplePerFrame,
                         int audioChannelCount,
                         long length,
                         boolean micEnabled,
                         boolean gameAudioEnabled,
                         boolean frontCameraEnabled,
                         Date createdDate,
                         String filePath) {
        this.packageId = packageId;
        this.captureMode = captureMode;
        this.identifier = identifier;
        this.resHeight = resHeight;
        this.resWidth = resWidth;
        this.videoFrameRate = videoFrameRate;
        this.videoBitrate = videoBitrate;
        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;
        this.audioBitrate = audioBitrate;
        this.audioSampleRate = audioSampleRate;
        this.audioSamplePerFrame = audioSamplePerFrame;
        this.audioChannelCount = audioChannelCount;
        this.length = length;
        // audio is recorded when either the mic or the game audio is captured
        this.micEnabled = micEnabled || gameAudioEnabled;
        this.frontCameraEnabled = frontCameraEnabled;
        this.createdDate = createdDate;
        this.filePath = filePath;
    }

    /**
     * Returns the builder unbuilt so callers can add identifier, length and filePath, which this
     * method never sets; building without them leaves null, 0 and null.
     */
    public static BasicMetadataBuilder fromRecorderConfig(String packageId, RecorderConfig recorderConfig) {
        BasicMetadataBuilder trackBuilder = BasicMetadata.builder();

        // Audio settings are fixed rather than read from the config: 64000 bps mono at 44100 Hz
        // with 1024 samples per frame, so each frame covers 1024 / 44100 ≈ 23.2 ms.
        trackBuilder.audioBitrate(64000);
        trackBuilder.audioChannelCount(1);
        trackBuilder.audioSamplePerFrame(1024);
        trackBuilder.audioSampleRate(44100);
        trackBuilder.audioCodec(AudioMIMEType.toCodec(MediaFormat.MIMETYPE_AUDIO_AAC));
        trackBuilder.packageId(packageId);
        // Dimensions, bitrate, frame rate and capture mode come from the config's video config,
        // while the video codec is fixed to AVC.
        trackBuilder.resHeight(recorderConfig.getVideoConfig().getHeight());
        trackBuilder.resWidth(recorderConfig.getVideoConfig().getWidth());
        trackBuilder.videoBitrate(recorderConfig.getVideoConfig().getBitRate());
        trackBuilder.videoCodec(VideoMIMEType.getFromValue(MediaFormat.MIMETYPE_VIDEO_AVC));
        trackBuilder.videoFrameRate(recorderConfig.getVideoConfig().getFrameRate());
        trackBuilder.captureMode(recorderConfig.getVideoConfig().getCaptureMode());
        // Unless the caller also sets gameAudioEnabled, the constructor's second OR sees false and
        // keeps this value.
        trackBuilder.micEnabled(recorderConfig.isMicEnabled() || recorderConfig.isGameAudioEnabled());
        trackBuilder.frontCameraEnabled(recorderConfig.isFrontCameraEnabled());
        // The creation time is taken when the builder is filled, not when build() is called.
        trackBuilder.createdDate(new Date());

        return trackBuilder;
    }
}
