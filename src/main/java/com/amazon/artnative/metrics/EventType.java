package com.amazon.artnative.metrics;

/**
 * Event types that native code records under; the event carries the constant's name.
 */
public enum EventType {
    OPERATIONAL
}
