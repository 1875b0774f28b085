package com.amazon.muse.logging.art;

import java.util.List;

/**
 * A default Muse log factory allowing for standardized state across log objects.
 */
public class DefaultLogFactory implements Log.LogFactory {

    private List<Log.LogSink> sinks;

    public DefaultLogFactory(LogLevel level, List<Log.LogSink> sinks) {
        this.sinks = sinks;
    }

    /**
     * Every logger gets the level passed here and shares this factory's sink list.
     */
    @Override
    public Log getLogger(String title, LogLevel forcedLevel) {
        return new DefaultLog(title, forcedLevel, sinks);
    }
}
