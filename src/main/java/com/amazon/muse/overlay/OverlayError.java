/*
 * Lists overlay failures as ErrorCode values, each pairing a code string such as ERR611 with a
 * short category message returned by getMessage.
 */
package com.amazon.muse.overlay;

import com.amazon.muse.errors.exception.ErrorCode;

public enum OverlayError implements ErrorCode  {
    UNKNOWN_ERROR("ERR601", "Error"),
    MEMORY_LOW_ERROR("ERR611", "Memory"),
    PERMISSION_ERROR("ERR621", "Permissions");

    private String errorCode;
    private String message;

    @Override
    public String getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    OverlayError(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
