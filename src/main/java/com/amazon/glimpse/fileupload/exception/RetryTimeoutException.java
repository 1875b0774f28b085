/*
 * Unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package com.amazon.glimpse.fileupload.exception;

public class RetryTimeoutException extends RuntimeException {
    public RetryTimeoutException(final String message) {
        super(message);
    }

    public RetryTimeoutException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
