package com.amazon.muse.logging.art;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static logger Interface.
 */
public class Logger {

    /**
     * A variable for saving the LogFactory object for getting logger objects.
     */
    private static Log.LogFactory logFactory = new DefaultLogFactory(
            LogLevel.INFO,
            new ArrayList<>(Arrays.asList(new ConsoleLogSink()))
    );

    /**
     * Set the LogFactory instance for creating loggers.
     * @param logFactory the logs factory.
     */
    public static void setLogFactory(Log.LogFactory logFactory) { Logger.logFactory = logFactory; }

    /**
     * Get the logger object.
     * @param title logger title.
     * @param logLevel the log level for this style of logging.
     * @return a logger for logging messages.
     */
    public static Log getLogger(String title, LogLevel logLevel) {
        // Loggers already handed out keep the factory that built them. setLogFactory only changes
        // loggers returned by later calls.
        return logFactory.getLogger(title, logLevel);
    }
}
