package com.amazon.muse.logging.metrics;

import android.content.Context;

import com.amazon.artnative.metrics.Event;
import com.amazon.artnative.metrics.EventType;
import com.amazon.artnative.metrics.Priority;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MetricLogger;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Metric logger that logs to PMET/DCM endpoints.
 *
 */
public class PmetLogger implements MetricLogger {
    /**
     * This is volatile for the double-checked locking in getInstance.
     */
    private static volatile PmetLogger pmetLoggerInstance;
    private ArtNativeMetricsSingleton artNativeMetricsSingleton;
    private Map<EventKey, Event> registeredEvents = new HashMap<>();

    /**
     * Private constructor for constructing the singleton.
     *
     * @param context gets used by the DCM metrics collector.
     */
    private PmetLogger(Context context) {
        artNativeMetricsSingleton = ArtNativeMetricsSingleton.getInstance(context);
    }

    /**
     * The singleton that will be used to get the PmetLogger instance for logging to.
     *
     * @param applicationContext that will be used to get the ARTNative instance.
     * @return singleton of PmetLogger.
     */
    public static PmetLogger getInstance(@NonNull Context applicationContext) {
        // Only the first call's context is used. This logger and the metrics singleton behind it
        // are each created once.
        if (pmetLoggerInstance == null) {
            synchronized (PmetLogger.class) {
                if (pmetLoggerInstance == null) {
                    pmetLoggerInstance = new PmetLogger(applicationContext);
                }
            }
        }
        return pmetLoggerInstance;
    }

    @Override
    public void logCount(@NonNull Metric metric, @NonNull Priority priority, int value) {
        // The metric's event name serves both as the event name and as its counter name.
        emitOperational(metric.getEventName(), priority, value);
    }

    @Override
    public void logTime(Metric metrics, double time) {
        // Timers always use a fresh event with NORMAL priority and are never kept in
        // registeredEvents.
        Event event = getNewEvent(metrics.getEventName(), Priority.NORMAL, EventType.OPERATIONAL);
        event.addTimer(metrics.getEventName(), time);
        artNativeMetricsSingleton.recordEvent(event);
    }

    /**
     * Allows for logging a time value from just the name of the metric.
     *
     * @param name name of the metric
     * @param time the actual value of the metric
     */
    public void logTime(String name, double time) {
        // Same as logTime(Metric, double), but the caller supplies the name directly. The timer is
        // named after the event.
        Event event = getNewEvent(name, Priority.NORMAL, EventType.OPERATIONAL);
        event.addTimer(name, time);
        artNativeMetricsSingleton.recordEvent(event);
    }

    /**
     * Key under which registered events are stored in the map.
     */
    @EqualsAndHashCode
    static class EventKey {
        private final String name;
        private final Priority priority;
        private final EventType type;

        /**
         * Creates the object that will be used to get the key
         *
         * @param name     for the name of the metric
         * @param priority of the metric being logged
         * @param type     of event we are logging, operational or event
         */
        EventKey(String name, Priority priority, EventType type) {
            this.name = name;
            this.priority = priority;
            this.type = type;
        }
    }

    /**
     * Creates a new event object that can then be recorded.
     *
     * @param name     for the name of the metric
     * @param priority of the metric
     * @param type     of event we are logging, operational or event
     */
    private Event getNewEvent(String name, Priority priority, EventType type) {
        // Every event uses "MuseAndroid" as its source. The type is passed as its enum constant
        // name, e.g. "OPERATIONAL".
        return new Event(name, "MuseAndroid", type.name(), priority);
    }

    /**
     * public method for emitting an event. Note, the event needs to be an operational metric, not
     * a timer. Timers are logged through logTime.
     *
     * @param name     name of the metric
     * @param priority of the metric
     * @param value    by which we want to increment the metric, if 1 it is on or off
     */
    public void emitOperational(String name, Priority priority, int value) {
        Event operationalEvent = getEvent(name, priority, EventType.OPERATIONAL);
        incrementEventCount(name, operationalEvent, value);
    }

    private void incrementEventCount(String name, Event event, int value) {
        // The same event object is recorded again after every increment.
        event.incrementCounter(name, value);
        artNativeMetricsSingleton.recordEvent(event);
    }

    private Event getEvent(String name, Priority priority, EventType eventType) {
        EventKey key = new EventKey(name, priority, eventType);
        Event event;
        if (!registeredEvents.containsKey(key)) {
            event = getNewEvent(name, priority, eventType);
            registeredEvents.put(key, event);
            // A new event starts with its counter at 0, so a first emit with value 3 leaves it at
            // 3.
            event.addCounter(name, 0);
        } else {
            event = registeredEvents.get(key);
        }
        return event;
    }

}
