/*
 * Receives counts and durations for a Metric; MuseLog is its caller.
 */
package com.amazon.muse.logging;

import com.amazon.artnative.metrics.Priority;

public interface MetricLogger {
	public void logCount(Metric event, Priority priority, int number);

    public void logTime(Metric event, double time);
}
