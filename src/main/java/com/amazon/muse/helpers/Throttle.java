package com.amazon.muse.helpers;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;

import java.util.concurrent.Callable;

/**
 * Runs a callable at most once per time window and drops calls that arrive too soon. It keeps no
 * lock, and each instance tracks its own window.
 */
public class Throttle {
    private final static MuseLog logger = Logger.getLogger(Throttle.class);
    private Long lastCalled = null;

    /**
     * Executes the callable only if more than minimumTime has elapsed since it was last executed. Silently discards the call otherwise.
     *
     * @param minimumTime the minimum time, in milliseconds
     * @param method      the method to be called
     */
    public void execute(int minimumTime, Callable<Void> method) {
        if (method == null) {
            throw new NullPointerException("method is marked non-null but is null");
        }

        try {
            Long now = System.currentTimeMillis();

            // A call runs only when strictly more than minimumTime has passed. With lastCalled
            // 1000 and minimumTime 500, a call at 1500 is dropped and one at 1501 runs.
            if (lastCalled == null || lastCalled + minimumTime < now || lastCalled > now) { // also recover when the system clock was set back
                // The timestamp is set before the call, so a call that throws still starts a new
                // window.
                lastCalled = now;
                method.call();
            }
        } catch (Exception e) {
            // A failure in the callable is logged as a warning with a metric and is not rethrown.
            logger.w(e.getLocalizedMessage(), e, new Metric(MetricNS.OVERLAY_ICON, MetricResult.ERROR, "throttle.method.exception"));
        }
    }
}
