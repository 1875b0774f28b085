package com.amazon.muse.gamerecall;

/**
 * Audio recorded with a capture. Stored by name, so the names must not change.
 */
public enum AudioSetting {
    NO_AUDIO,
    MIC,
    GAME_AUDIO
}
