package com.amazon.artnative.metrics;

/**
 * Receives the events that ARTNativeMetrics routes to it. Its name is what event types are mapped
 * to.
 */
public interface ARTNativeMetricCollector {

    void recordEvent(Event event);

    String getName();
}
