package com.amazon.artnative.metrics;

/**
 * Priority of a metric event. JS passes it by name.
 */
public enum Priority {
    CRITICAL,
    HIGH,
    NORMAL
}
