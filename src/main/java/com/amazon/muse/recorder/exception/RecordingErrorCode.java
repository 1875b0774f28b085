/*
 * Lists recording failure codes, each pairing a code string with a short category message returned
 * through the ErrorCode getters.
 */
package com.amazon.muse.recorder.exception;

import com.amazon.muse.errors.exception.ErrorCode;

public enum RecordingErrorCode implements ErrorCode {
    STORAGE_PERMISSION_ERROR("REC511", "Permissions"),
    /**
     * Reported by the video encoder when muxing a sample finds device storage full.
     */
    MEMORY_ERROR("REC512", "Storage"),
    UNKNOWN_ERROR("REC500", "Error"),
    MERGE_SEGEMENT_ERROR("REC513", "Error"),
    TRIM_VIDEO_ERROR("REC514", "Error"),
    RECORDER_ALREADY_IN_USE("REC515", "Recording");

    private String errorCode;
    private String message;

    @Override
    public String getMessage() {
        return message;
    }
    @Override
    public String getErrorCode() {
        return errorCode;
    }

    RecordingErrorCode(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

}
