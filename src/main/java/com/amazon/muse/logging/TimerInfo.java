/*
 * Measures wall-clock time from a start instant through successive mark calls. It keeps the latest
 * mark and the one before it, so both the total duration and the time since the previous mark are
 * available.
 */
package com.amazon.muse.logging;

public class TimerInfo {

    private final String tag;
    private final long startedAt;
    private long markedAt;
    private long lastMark;

    public TimerInfo(String tag) {
        this.tag = tag;
        this.startedAt = System.currentTimeMillis();
        this.markedAt = this.startedAt;
        this.lastMark = this.startedAt;
    }

    public TimerInfo(String tag, long startedAt) {
        this.tag = tag;
        this.startedAt = startedAt;
        this.markedAt = this.startedAt;
        this.lastMark = this.startedAt;
    }

    /**
     * For example, started at 1000 and marked at 1300 then 1500, the total is 500 and the last
     * interval 200; before any mark, both are 0.
     */
    public void mark() {
        lastMark = markedAt;
        markedAt = System.currentTimeMillis();
    }

    public String getTag() {
        return tag;
    }

    public long getTotalElapsed() {
        return markedAt - startedAt;
    }

    public long getLastElapsed() {
        return markedAt - lastMark;
    }
}
