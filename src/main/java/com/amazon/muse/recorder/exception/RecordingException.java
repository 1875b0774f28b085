/*
 * Unchecked exception carrying a RecordingErrorCode; it sets no message or cause, so the code is
 * its only detail.
 */
package com.amazon.muse.recorder.exception;

public class RecordingException extends RuntimeException {

  private RecordingErrorCode errorCode;
  public RecordingException(RecordingErrorCode errorCode) {
      this.errorCode = errorCode;
  }

  public RecordingErrorCode getErrorCode() {
      return errorCode;
  }

}
