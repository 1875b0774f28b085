/*
 * Receives critical, error and warning reports, plus info breadcrumbs, from MuseLog; each call
 * carries a tag, message, optional throwable, metric and metadata, which is grouped into named
 * sections except for breadcrumbs.
 */
package com.amazon.muse.logging;

import java.util.Map;

public interface ErrorTracker {
    void c(String errorTag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata);

    void e(String errorTag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata);

    void w(String errorTag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata);

    void breadcrumb(String breadcrumbType, String message, Throwable error, Metric metric, Map<String, Object> metadata);
}
