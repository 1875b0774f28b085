package com.amazon.artnative.metrics;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A metric event: who sends it (source), what it is (name, event type, priority) and its values,
 * in four maps: data strings, counters, timers and metrics (strings or booleans).
 */
@Getter
public class Event {

    private final String name;
    private final String source;
    private final String eventType;
    @Setter
    private Priority priority;
    private final Map<String, String> data = new HashMap<>();
    private final Map<String, Double> counters = new HashMap<>();
    private final Map<String, Double> timers = new HashMap<>();
    private final Map<String, Object> metrics = new HashMap<>();

    public Event(String name, String source, String eventType) {
        this(name, source, eventType, Priority.NORMAL);
    }

    public Event(String name, String source, String eventType, Priority priority) {
        this.name = name;
        this.source = source;
        this.eventType = eventType;
        this.priority = priority;
    }

    public void addData(String key, String value) {
        data.put(key, value);
    }

    public void addCounter(String key, double value) {
        counters.put(key, value);
    }

    /**
     * Adds the value to the counter, which starts at 0 when it is absent.
     */
    public void incrementCounter(String key, int value) {
        counters.merge(key, (double) value, Double::sum);
    }

    public void addTimer(String key, double value) {
        timers.put(key, value);
    }

    public void addMetric(String key, Object value) {
        metrics.put(key, value);
    }
}
