/*
 * Names where a clip came from; fromCaptureMetadata stores SCREEN_RECORDING by name.
 */
package com.amazon.muse.gamerecall.datamodel;

public enum ClipSource {
    CAMERA_INTRO, CAMERA_OUTRO, SCREEN_RECORDING;
}
