/*
 * Immutable name for a metric event, assembled by getEventName from a namespace, an event and a
 * result, with an optional affix added to the event.
 */
package com.amazon.muse.logging;

import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;

/**
 * Defines the metric name to be used as <code>namespace.event.result</code>
 */
public class Metric {
    private final MetricResult result;
    private final MetricNS namespace;
    private final String event;

    public Metric(MetricNS namespace, MetricResult result, String event) {
        this(namespace, result, event, (String) null);
    }

    public Metric(MetricNS namespace, MetricResult result, String event, Exception e) {
        this(namespace, result, event, e.getClass().getSimpleName());
    }

    public Metric(MetricNS namespace, MetricResult result, String event, String affix) {
        this.namespace = namespace;
        // A null affix leaves the event unchanged; otherwise it is appended after a dot. For
        // example, event "fetch" built with an IOException becomes "fetch.IOException".
        this.event = affix == null ? event : event + "." + affix;
        this.result = result;
    }

    /**
     * Joins the namespace and result toString values around the event, giving
     * namespace.fetch.IOException.result in the example above.
     */
    public String getEventName() {
        return new StringBuilder(this.namespace.toString())
                .append(".").append(this.event)
                .append(".").append(this.result.toString())
                .toString();
    }
}
