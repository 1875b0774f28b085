package com.amazon.muse.errors.exception;

/**
 * An error that can be shown and reported: a short code string (such as "REC512") and a short
 * message naming its category.
 */
public interface ErrorCode {

    String getErrorCode();

    String getMessage();
}
