package com.amazon.muse.logging.art;

/**
 * A logger with one method per level, each with and without a throwable.
 */
public interface Log {

    boolean isLevelEnabled(LogLevel level);

    void c(String message);

    void c(String message, Throwable throwable);

    void e(String message);

    void e(String message, Throwable throwable);

    void w(String message);

    void w(String message, Throwable throwable);

    void i(String message);

    void i(String message, Throwable throwable);

    void d(String message);

    void d(String message, Throwable throwable);

    void v(String message);

    void v(String message, Throwable throwable);

    /**
     * A destination that the messages a logger lets through are written to.
     */
    interface LogSink {
        void write(LogLevel logLevel, String tag, String message);

        void write(LogLevel logLevel, String tag, String message, Throwable throwable);
    }

    /**
     * Builds loggers for a title at a level.
     */
    interface LogFactory {
        Log getLogger(String title, LogLevel level);
    }
}
