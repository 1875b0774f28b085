/*
 * Holds process-wide logging settings and hands out MuseLog instances built from them. A MuseLog
 * copies the prefix, level and metric logger when it is created, so setProperties must run before
 * getLogger for them to apply. The error tracker is different: MuseLog reads it through
 * getErrorTracker on every report, so setErrorTracker also affects loggers that already exist.
 */
package com.amazon.muse.logging;

import android.content.Context;

import com.amazon.muse.logging.art.LogLevel;
import com.amazon.muse.logging.metrics.PmetLogger;

public class Logger {
    private static String prefix = "";
    private static LogLevel level = LogLevel.INFO;
    private static boolean levelOverride = false;
    private static ErrorTracker errorTracker;
    private static MetricLogger metricLogger;

    /**
     * Keeps whichever error tracker is already set and takes the metric logger from PmetLogger for
     * this context.
     */
    public static void setProperties(Context context, String prefix, LogLevel level, boolean levelOverride) {
        setProperties(prefix, level, levelOverride, errorTracker, PmetLogger.getInstance(context));
    }

    public static void setProperties(String prefix, LogLevel level, boolean levelOverride, ErrorTracker errorTracker, MetricLogger metricLogger) {
        Logger.prefix = prefix;
        Logger.level = level;
        Logger.levelOverride = levelOverride;
        Logger.errorTracker = errorTracker;
        Logger.metricLogger = metricLogger;
    }

    /**
     * Sets the tracker that critical, error and warning logs and info breadcrumbs are reported to, e.g.
     * Logger.setErrorTracker(new BugsnagErrorTracker());
     */
    public static void setErrorTracker(ErrorTracker errorTracker) {
        Logger.errorTracker = errorTracker;
    }

    public static ErrorTracker getErrorTracker() {
        return Logger.errorTracker;
    }

    public static MuseLog getLogger(Class<?> clazz) {
        return getLogger(null, clazz, level);
    }

    /**
     * The tag argument becomes the MuseLog group and the class's simple name becomes its tag. With
     * prefix "muse" and tag "net", the art log for Throttle is therefore named
     * "muse.net/Throttle".
     */
    public static MuseLog getLogger(String tag, Class<?> clazz, LogLevel level) {
        // the given level only applies when overriding is enabled
        if (!levelOverride) {
            level = Logger.level;
        }

        return new MuseLog(prefix,
                tag,
                clazz.getSimpleName(),
                level,
                metricLogger
        );
    }
}
