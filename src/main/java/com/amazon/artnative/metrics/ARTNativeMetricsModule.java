/*
 * Exposes metrics recording to React Native JavaScript under the module name "ARTNativeMetrics"
 * and forwards calls to the ARTNativeMetrics instance given at construction. recordEvent turns the
 * incoming map into an Event: "name" is required, "source" and "eventType" fall back to "" and
 * "UNKNOWN", and priority, data, counters, timers and metrics are optional, with any entry of the
 * wrong type skipped and a warning logged. The two collector methods reject empty arguments and
 * otherwise forward the event type and collector name. Problems are only logged and never reported
 * back to JavaScript.
 */
package com.amazon.artnative.metrics;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

class ARTNativeMetricsModule extends ReactContextBaseJavaModule {

    /**
     * Receives every converted event and every change to which collectors an event type uses.
     */
    private final ARTNativeMetrics artNativeMetrics;

    public ARTNativeMetricsModule(ReactApplicationContext reactContext, ARTNativeMetrics artNativeMetrics) {
        super(reactContext);
        this.artNativeMetrics = artNativeMetrics;
    }

    @Override
    public String getName() {
        return "ARTNativeMetrics";
    }

    @ReactMethod
    public void recordEvent(ReadableMap readableMap) {
        // A null map is logged and dropped; a map whose name cannot be read converts to null and
        // is dropped here without a second warning.
        if (readableMap != null) {
            Event event = convertReadableMapToEvent(readableMap);

            if (event != null) {
                artNativeMetrics.recordEvent(event);
            }
        } else {
            Log.w("ARTNativeMetrics", "Cannot record a NULL event");
        }
    }

    @ReactMethod
    public void addCollectorToEventType(String eventType, String collectorName) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(collectorName)) {
            // When both arguments are empty, only the event type message is logged.
            String message = TextUtils.isEmpty(eventType) ? "Event type cannot be empty." : "Collector Name cannot be empty.";
            Log.w("ARTNativeMetrics", message);
        } else {
            artNativeMetrics.addRegisteredCollectorToEventType(eventType, collectorName);
        }
    }

    @ReactMethod
    public void removeCollectorFromEventType(String eventType, String collectorName) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(collectorName)) {
            String message = TextUtils.isEmpty(eventType) ? "Event type cannot be empty." : "Collector Name cannot be empty.";
            Log.w("ARTNativeMetrics", message);
        } else {
            artNativeMetrics.removeRegisteredCollectorFromEventType(eventType, collectorName);
        }
    }

    /**
     * Each field is read in its own try block so that one missing or malformed field does not stop
     * the others; only a failure reading "name" aborts the conversion.
     */
    private Event convertReadableMapToEvent(ReadableMap readableMap) {
        String name;
        try {
            name = readableMap.getString("name");
        } catch (Exception e) {
            Log.w("ARTNativeMetrics", "Event Name does not exist, so unable to record event.");
            return null;
        }

        String source;
        try {
            source = readableMap.getString("source");
        } catch (Exception e) {
            source = "";
            Log.w("ARTNativeMetrics", "Source does not exist");
        }

        String eventType;
        try {
            eventType = readableMap.getString("eventType");
        } catch (Exception e) {
            eventType = "UNKNOWN";
            Log.w("ARTNativeMetrics", "Event Type does not exist");
        }

        Event event = new Event(name, source, eventType);

        try {
            // valueOf needs the exact constant name, such as "HIGH"; "high" or a missing value
            // throws, and setPriority is then never called.
            Priority priority = Priority.valueOf(readableMap.getString("priority"));
            event.setPriority(priority);
        } catch (Exception e) {
            Log.w("ARTNativeMetrics", "Priority does not exist");
        }

        try {
            ReadableMap readableDataMap = readableMap.getMap("data");
            if (readableDataMap != null) {
                // Keeps only String values; numbers, booleans and nested maps are each skipped
                // with a warning.
                HashMap<String, Object> hashDataMap = readableDataMap.toHashMap();

                if (hashDataMap != null) {
                    for (String key : hashDataMap.keySet()) {
                        Object dataValue = hashDataMap.get(key);
                        if (dataValue instanceof String) {
                            event.addData(key, (String) dataValue);
                        } else {
                            Log.w("ARTNativeMetrics", key + " data value provided is not a string.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ARTNativeMetrics", "Data does not exist.");
        }

        try {
            ReadableMap readableCountersMap = readableMap.getMap("counters");
            if (readableCountersMap != null) {
                HashMap<String, Object> counters = readableCountersMap.toHashMap();

                if (counters != null) {
                    for (String key : counters.keySet()) {
                        Object counterObject = counters.get(key);
                        // Keeps only Double values; any other type, such as the string "5" or a
                        // nested map, is skipped with a warning.
                        if (counterObject instanceof Double) {
                            event.addCounter(key, (Double) counterObject);
                        } else {
                            Log.w("ARTNativeMetrics", key + " counter value provided is not a number.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ARTNativeMetrics", "Counters don't exist.");
        }

        try {
            ReadableMap readableTimersMap = readableMap.getMap("timers");
            if (readableTimersMap != null) {
                HashMap<String, Object> timers = readableTimersMap.toHashMap();

                if (timers != null) {
                    for (String key : timers.keySet()) {
                        Object timerObject = timers.get(key);
                        // Follows the same Double-only rule as counters, with its own warning
                        // text.
                        if (timerObject instanceof Double) {
                            event.addTimer(key, (Double) timerObject);
                        } else {
                            Log.w("ARTNativeMetrics", key + " timer value provided is not a number.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ARTNativeMetrics", "Timers don't exist.");
        }

        try {
            ReadableMap readableMetricsMap = readableMap.getMap("metrics");
            if (readableMetricsMap != null) {
                HashMap<String, Object> metrics = readableMetricsMap.toHashMap();

                if (metrics != null) {
                    for (String key : metrics.keySet()) {
                        Object metricObject = metrics.get(key);
                        // Stored as the original object, so booleans stay Boolean for
                        // ClickStreamEventParser's flag lookups, and DCMCollector turns them into
                        // text for plain events.
                        if (metricObject instanceof String || metricObject instanceof Boolean) {
                            event.addMetric(key, metricObject);
                        } else {
                            Log.w("ARTNativeMetrics", key + " metric value provided is not a string or boolean.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Unlike the other sections this logs at error level, but the event built so far is
            // still returned.
            Log.e("ARTNativeMetrics", "Metrics don't exist.");
        }
        return event;
    }
}
