package com.amazon.muse.logging.art;

/**
 * Log levels from the most severe to the most verbose. A logger at a level writes that level and
 * every level before it.
 */
public enum LogLevel {
    CRITICAL,
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    VERBOSE;

    /**
     * @return true when this level comes before the other one, i.e. is more severe and less verbose.
     */
    public boolean isLowerThan(LogLevel other) {
        return ordinal() < other.ordinal();
    }
}
