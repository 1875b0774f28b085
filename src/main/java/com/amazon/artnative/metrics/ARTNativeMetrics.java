/*
 * Collectors are first registered by name, then mapped to event types through that name. Recording
 * looks up the set for the event's type and hands the event to each member. Only when that set is
 * missing or empty does the single default collector get it. All state lives in concurrent maps,
 * copy-on-write sets and a volatile field, so recording can iterate while mappings change on
 * another thread.
 */
package com.amazon.artnative.metrics;

import android.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Routes each recorded event to the collectors mapped to its event type, or to the default
 * collector when none is. Collectors may be registered from another thread while events are
 * recorded.
 */
public class ARTNativeMetrics {

    private final Map<String, ARTNativeMetricCollector> registeredCollectors = new ConcurrentHashMap<>();
    private final Map<String, Set<ARTNativeMetricCollector>> collectorsByEventType = new ConcurrentHashMap<>();
    private volatile ARTNativeMetricCollector defaultCollector;

    public void registerCollector(ARTNativeMetricCollector collector) {
        // A later collector with the same name replaces the earlier one here. Sets that already
        // hold the earlier one keep it.
        registeredCollectors.put(collector.getName(), collector);
    }

    public void setDefaultMetricsCollector(ARTNativeMetricCollector collector) {
        defaultCollector = collector;
    }

    /**
     * Maps a registered collector, by its name, to an event type.
     */
    public void addRegisteredCollectorToEventType(String eventType, String collectorName) {
        ARTNativeMetricCollector collector = registeredCollectors.get(collectorName);
        if (collector == null) {
            Log.w("ARTNativeMetrics", "No collector registered under " + collectorName);
            return;
        }
        // One set is created per type; mapping the same collector twice leaves a single entry.
        collectorsByEventType.computeIfAbsent(eventType, type -> new CopyOnWriteArraySet<>()).add(collector);
    }

    public void removeRegisteredCollectorFromEventType(String eventType, String collectorName) {
        Set<ARTNativeMetricCollector> collectors = collectorsByEventType.get(eventType);
        if (collectors != null) {
            // This matches by name, so it drops whichever collector of that name is in the set. An
            // emptied set stays in the map, and recording then falls back to the default.
            collectors.removeIf(collector -> collector.getName().equals(collectorName));
        }
    }

    public void recordEvent(Event event) {
        // A null event type skips the lookup, because ConcurrentHashMap rejects null keys.
        Set<ARTNativeMetricCollector> collectors =
                event.getEventType() == null ? null : collectorsByEventType.get(event.getEventType());
        if (collectors != null && !collectors.isEmpty()) {
            for (ARTNativeMetricCollector collector : collectors) {
                collector.recordEvent(event);
            }
            return;
        }
        // The field is read once into a local, so a concurrent change cannot turn it null between
        // the check and the call.
        ARTNativeMetricCollector collector = defaultCollector;
        if (collector != null) {
            collector.recordEvent(event);
        } else {
            Log.w("ARTNativeMetrics", "No collector for event " + event.getName());
        }
    }
}
