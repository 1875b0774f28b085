/*
 * Fields and values for analytics events. fromValue scans the constants for a matching string, so
 * "true" gives FieldBoolTrue. Any other string, or null, throws IllegalArgumentException.
 */
package com.amazon.muse.analytics;

public enum AnalyticsField {
  RecordingState("RecordingState"),
  IsMicEnabled("IsMicEnabled"),
  NotificationType("NotificationType"),
  FieldBoolTrue("true"),
  FieldBoolFalse("false");

  private String value;

  AnalyticsField(String field) {
    this.value = field;
  }

  public static AnalyticsField fromValue(String value) {
    for (AnalyticsField field : AnalyticsField.values()) {
      if (field.value.equals(value)) {
        return field;
      }
    }

    throw new IllegalArgumentException("could not find analytics field for - " + value);
  }
}
