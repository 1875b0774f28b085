/*
 * Sends each log call to the Android console method that matches its level, from CRITICAL to
 * Log.wtf down to VERBOSE to Log.v. The two write overloads mirror each other, one with a
 * throwable and one without. The sink keeps no state and does no level filtering of its own;
 * DefaultLog checks the level before it calls write.
 */
package com.amazon.muse.logging.art;

/**
 * A class for writing logs to the Android console log.
 */
public class ConsoleLogSink implements Log.LogSink {

    @Override
    public void write(LogLevel logLevel, String tag, String formattedMessage) {
        // The six cases map one to one onto android.util.Log methods, so a new LogLevel value
        // needs its own case here.
        switch (logLevel) {
            case CRITICAL:
                // Log.wtf reports a failure that should never happen, and depending on system
                // settings it may do more than write a line.
                android.util.Log.wtf(tag, formattedMessage);
                break;
            case ERROR:
                android.util.Log.e(tag, formattedMessage);
                break;
            case WARNING:
                android.util.Log.w(tag, formattedMessage);
                break;
            case INFO:
                android.util.Log.i(tag, formattedMessage);
                break;
            case DEBUG:
                android.util.Log.d(tag, formattedMessage);
                break;
            case VERBOSE:
                android.util.Log.v(tag, formattedMessage);
                break;
            // Any level outside the six handled ones is dropped without output.
            default:
                break;
        }
    }

    @Override
    public void write(LogLevel logLevel, String tag, String message, Throwable throwable) {
        switch (logLevel) {
            case CRITICAL:
                // Passing the throwable lets the console print its stack trace after the message.
                android.util.Log.wtf(tag, message, throwable);
                break;
            case ERROR:
                android.util.Log.e(tag, message, throwable);
                break;
            case WARNING:
                android.util.Log.w(tag, message, throwable);
                break;
            case INFO:
                android.util.Log.i(tag, message, throwable);
                break;
            case DEBUG:
                android.util.Log.d(tag, message, throwable);
                break;
            case VERBOSE:
                android.util.Log.v(tag, message, throwable);
                break;
            default:
                break;
        }
    }
}
