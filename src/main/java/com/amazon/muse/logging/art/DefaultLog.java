/*
 * A logger bound to one tag and one threshold level that passes each enabled message to every sink
 * in its list. Each level method (c, e, w, i, d, v) first asks isLevelEnabled and returns early if
 * its level is filtered out. Otherwise it hands the level, tag, message and any throwable to the
 * matching private log overload, which calls write on each sink in list order. The sink list is
 * held by reference, so changes to that list affect this logger.
 */
package com.amazon.muse.logging.art;

import java.util.List;

public class DefaultLog implements Log {

    /**
     * Not final, so code in this package or a subclass can raise or lower the threshold after
     * construction.
     */
    protected LogLevel level;
    protected final String tag;
    /**
     * The list is stored as given, not copied; DefaultLogFactory passes the same list to every
     * logger it creates.
     */
    protected List<LogSink> sinks;

    /**
     * Package-private, so code outside this package gets instances through DefaultLogFactory.
     */
    DefaultLog(String tag, LogLevel level, List<LogSink> sinks) {
        this.tag = tag;
        this.level = level;
        this.sinks = sinks;
    }

    /**
     * Every level method below uses this as its only gate, so changing this rule changes what all
     * of them emit.
     */
    @Override
    public boolean isLevelEnabled(LogLevel level) {
        // A level is enabled unless this logger's level is lower than it.
        return !this.level.isLowerThan(level) ;
    }

    @Override
    public void c(String message) {
        // The check comes before log so that a filtered message reaches no sink at all.
        if (!isLevelEnabled(LogLevel.CRITICAL)) {
            return;
        }
        log(LogLevel.CRITICAL, message);
    }

    @Override
    public void c(String message, Throwable throwable) {
        if (!isLevelEnabled(LogLevel.CRITICAL)) {
            return;
        }
        log(LogLevel.CRITICAL, message, throwable);
    }

    @Override
    public void e(String message) {
        if (!isLevelEnabled(LogLevel.ERROR)) {
            return;
        }
        log(LogLevel.ERROR, message);
    }

    @Override
    public void e(String message, Throwable throwable) {
        if (!isLevelEnabled(LogLevel.ERROR)) {
            return;
        }
        log(LogLevel.ERROR, message, throwable);
    }

    @Override
    public void w(String message) {
        if (!isLevelEnabled(LogLevel.WARNING)) {
            return;
        }
        log(LogLevel.WARNING, message);
    }

    @Override
    public void w(String message, Throwable throwable) {
        if (!isLevelEnabled(LogLevel.WARNING)) {
            return;
        }
        log(LogLevel.WARNING, message, throwable);
    }

    @Override
    public void i(String message) {
        if (!isLevelEnabled(LogLevel.INFO)) {
            return;
        }
        log(LogLevel.INFO, message);
    }

    @Override
    public void i(String message, Throwable throwable) {
        if (!isLevelEnabled(LogLevel.INFO)) {
            return;
        }
        log(LogLevel.INFO, message, throwable);
    }

    @Override
    public void d(String message) {
        if (!isLevelEnabled(LogLevel.DEBUG)) {
            return;
        }
        log(LogLevel.DEBUG, message);
    }

    @Override
    public void d(String message, Throwable throwable) {
        if (!isLevelEnabled(LogLevel.DEBUG)) {
            return;
        }
        log(LogLevel.DEBUG, message, throwable);
    }

    @Override
    public void v(String message) {
        if (!isLevelEnabled(LogLevel.VERBOSE)) {
            return;
        }
        log(LogLevel.VERBOSE, message);
    }

    @Override
    public void v(String message, Throwable throwable) {
        if (!isLevelEnabled(LogLevel.VERBOSE)) {
            return;
        }
        log(LogLevel.VERBOSE, message, throwable);
    }

    /**
     * Sinks run in list order; if one throws, the exception propagates and the remaining sinks
     * miss that message. A null list throws NullPointerException on the first enabled message.
     */
    private void log(LogLevel logLevel, String message) {
        for (LogSink sink : sinks) {
            sink.write(logLevel, tag, message);
        }
    }

    private void log(LogLevel logLevel, String message, Throwable throwable) {
        for (LogSink sink : sinks) {
            sink.write(logLevel, tag, message, throwable);
        }
    }
}
