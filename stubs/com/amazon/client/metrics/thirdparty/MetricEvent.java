/*
 * Stand-in for Amazon's device metrics client (not served by any registry): it keeps every event
 * recorded through it where a caller can read it, and logs it. Nothing is sent anywhere.
 */
package com.amazon.client.metrics.thirdparty;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/** A metric event of a source: its strings, counters and timers, and whose it is. */
@Getter
public class MetricEvent {

    private final String source;
    private final String name;
    private final Map<String, String> strings = new LinkedHashMap<>();
    private final Map<String, Double> counters = new LinkedHashMap<>();
    private final Map<String, Double> timers = new LinkedHashMap<>();
    @Setter
    private boolean anonymous;
    @Setter
    private String nonAnonymousCustomerId;
    @Setter
    private String nonAnonymousSessionId;

    public MetricEvent(String source, String name) {
        this.source = source;
        this.name = name;
    }

    public boolean getAnonymous() {
        return anonymous;
    }

    public void addString(String key, String value) {
        strings.put(key, value);
    }

    public void addCounter(String key, double value) {
        counters.merge(key, value, Double::sum);
    }

    public void addTimer(String key, double value) {
        timers.put(key, value);
    }

    @Override
    public String toString() {
        return source + "/" + name + " strings=" + strings + " counters=" + counters + " timers=" + timers;
    }
}
