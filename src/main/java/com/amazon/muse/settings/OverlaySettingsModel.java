/*
 * Holds a snapshot of capture, video, camera, mic, recall and overlay icon settings, created only
 * through the Lombok builder that the package-private constructor generates.
 */
package com.amazon.muse.settings;

import com.amazon.muse.gamerecall.AudioSetting;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.VideoQuality;
import com.amazon.muse.overlay.OverlayIconSize;

import lombok.Builder;
import lombok.Getter;

/**
 * Lombok generates a getter for each field and no setters, so values stay fixed once built; the
 * boolean camera field gets an isCamera getter.
 */
@Getter
public class OverlaySettingsModel {

    private CaptureMode captureMode;
    private VideoQuality videoQuality;
    private boolean camera;
    private AudioSetting mic;
    private long recallDuration;
    private OverlayIconSize iconSize;
    private float iconTransparency;

    // recordingPermissions is accepted by the builder but not stored
    @Builder
    OverlaySettingsModel(CaptureMode captureMode, VideoQuality videoQuality, boolean camera, AudioSetting mic,
            long recallDuration, OverlayIconSize iconSize, float iconTransparency, boolean recordingPermissions) {
        this.captureMode = captureMode;
        this.videoQuality = videoQuality;
        this.camera = camera;
        this.mic = mic;
        this.recallDuration = recallDuration;
        this.iconSize = iconSize;
        this.iconTransparency = iconTransparency;
    }
}
