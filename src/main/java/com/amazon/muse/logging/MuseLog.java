/*
 * Routes log calls for one source to three sinks: an art Log for text, the error tracker held by
 * Logger, and a MetricLogger for counts and timings. Each of c, e, w and i returns early unless
 * its level is enabled on the art Log, which is built lazily from the captured prefix, group and
 * tag. Critical, error and warning calls notify the tracker and count their metric. Info leaves a
 * breadcrumb instead, while d and v only write text. Timing pairs time_release, which starts a
 * TimerInfo, with time_log, which marks it and reports.
 */
package com.amazon.muse.logging;

import com.amazon.artnative.metrics.Priority;
import com.amazon.muse.logging.art.LogLevel;

import java.util.Map;

public class MuseLog {
	private String prefix, tag, group;
	private LogLevel level;
	private MetricLogger metricLogger;
    private com.amazon.muse.logging.art.Log msgLogger;

	/**
	 * Package-private: Logger.getLogger builds instances with the prefix, level and metric logger
	 * current at that moment.
	 */
	MuseLog(String prefix, String group, String tag, LogLevel level, MetricLogger metricLogger) {
		this.prefix = prefix;
        this.group = group;
        this.tag = tag;
		this.level = level;
		this.metricLogger = metricLogger;
	}

	public boolean isLevelEnabled(LogLevel level) {
		return getMsgLogger().isLevelEnabled(level);
	}

    public void c(String msg, Metric metric) {
        c(msg, null, metric, null);
    }

    public void c(String msg, Throwable e, Metric metric, Map<String, Map<String, Object>> scopedData) {
        if (!isLevelEnabled(LogLevel.CRITICAL)) {
            return;
        }

        if (e == null) {
            getMsgLogger().c(msg);
        } else {
            getMsgLogger().c(msg, e);
        }

        notifyError(LogLevel.CRITICAL, msg, e, metric, scopedData);
        // Critical and error counts use HIGH priority, while warning and info use NORMAL. logCount
        // silently skips a null metric.
        logCount(metric, Priority.HIGH);
        if (scopedData != null) {
            printScopedMetadata(scopedData);
        }
    }

	public void e(String msg, Metric metric) {
		e(msg, null, metric, null);
	}

    public void e(String msg, Throwable e, Metric metric) {
        e(msg, e, metric, null);
    }

	public void e(String msg, Throwable e, Metric metric, Map<String, Map<String, Object>> scopedData) {
		if (!isLevelEnabled(LogLevel.ERROR)) {
			return;
		}

		if (e == null) {
			getMsgLogger().e(msg);
		} else {
			getMsgLogger().e(msg, e);
		}

		notifyError(LogLevel.ERROR, msg, e, metric, scopedData);
		logCount(metric, Priority.HIGH);
        if (scopedData != null) {
            printScopedMetadata(scopedData);
        }
	}

    public void w(String msg, Metric metric) {
        w(msg, null, metric, null);
    }

    public void w(String msg, Throwable e, Metric metric) {
        w(msg, e, metric, null);
    }

	public void w(String msg, Throwable e, Metric metric, Map<String, Map<String, Object>> scopedData) {
		if (!isLevelEnabled(LogLevel.WARNING)) {
			return;
		}

		if (e == null) {
			getMsgLogger().w(msg);
		} else {
			getMsgLogger().w(msg, e);
		}

        notifyError(LogLevel.WARNING, msg, e, metric, scopedData);
        logCount(metric, Priority.NORMAL);
        if (scopedData != null) {
            printScopedMetadata(scopedData);
        }
	}

    public void i(String msg) {
        i(msg, null, null, null);
    }

	public void i(String msg, Metric metric) {
		i(msg, null, metric, null);
	}

	public void i(String msg, Throwable e, Metric metric, Map<String, Object> contextData) {
        if (!isLevelEnabled(LogLevel.INFO)) {
            return;
        }

        if (e == null) {
            getMsgLogger().i(msg);
        } else {
            getMsgLogger().i(msg, e);
        }

        // Info never notifies the tracker; it only leaves a breadcrumb carrying the flat
        // contextData.
        logBreadcrumb(msg, e, metric, contextData);
        if (metric != null) {
            logCount(metric, Priority.NORMAL);
        }
        if (contextData != null) {
            printMetadata(contextData);
        }
    }

    public void d(String msg) {
        d(msg, null);
    }

	public void d(String msg, Throwable e) {
        if (!isLevelEnabled(LogLevel.DEBUG)) {
            return;
        }

        if (e == null) {
            getMsgLogger().d(msg);
        } else {
            getMsgLogger().d(msg, e);
        }
	}

    public void v(String msg) {
        v(msg, null);
    }

    public void v(String msg, Throwable e) {
        if (!isLevelEnabled(LogLevel.VERBOSE)) {
            return;
        }

        if (e == null) {
            getMsgLogger().v(msg);
        } else {
            getMsgLogger().v(msg, e);
        }
    }

	public TimerInfo time_release() {
		return time_release(null);
	}

	public TimerInfo time_release(String tag) {
		return new TimerInfo(tag);
	}

	public long time_log(TimerInfo info, String desc) {
		return time_log(info, desc, null);
	}

	/**
	 * Returns -1 without marking when info is null. Otherwise it marks the timer, prints the total
	 * and since-last durations at debug level, and records the total when a metric is given.
	 * Repeated calls on one TimerInfo keep reporting totals measured from its start.
	 */
	public long time_log(TimerInfo info, String desc, Metric metric) {
		long elapsed = -1;

		if (info != null) {
			info.mark();

			elapsed = info.getTotalElapsed();
			printTimeElapsed(info, desc);

			if (metric != null) {
				logTime(metric, elapsed);
			}
		}

		return elapsed;
	}

    private void notifyError(LogLevel level, String msg, Throwable e, Metric metric, Map<String, Map<String, Object>> scopedData) {
        ErrorTracker errorTracker = Logger.getErrorTracker();

        if (errorTracker == null) {
            return;
        }

        // higher levels fall through to report on every lower level as well
        switch (level) {
            // Because the cases fall through, CRITICAL calls c, e and w in turn, ERROR calls e and
            // w, and WARNING calls only w. With BugsnagErrorTracker, c itself calls e again.
            case CRITICAL:
                errorTracker.c(this.tag, msg, e, metric, scopedData);
            case ERROR:
                errorTracker.e(this.tag, msg, e, metric, scopedData);
            case WARNING:
                errorTracker.w(this.tag, msg, e, metric, scopedData);
        }
    }

    private void logBreadcrumb(String msg, Throwable e, Metric metric, Map<String, Object> contextData) {
        ErrorTracker errorTracker = Logger.getErrorTracker();

        if (errorTracker == null) {
            return;
        }

        errorTracker.breadcrumb(this.tag, msg, e, metric, contextData);
    }

    private void logCount(Metric metric, Priority priority) {
        if (metricLogger == null || metric == null || priority == null) {
            return;
        }

        metricLogger.logCount(metric, priority, 1);
    }

    private void logTime(Metric metric, long time) {
        if (metricLogger == null) {
            return;
        }

        metricLogger.logTime(metric, time);
    }

    /**
     * The dump is gated on VERBOSE separately from the caller's level. An error logged while
     * VERBOSE is disabled still reaches the tracker but prints no scope lines.
     */
    private void printScopedMetadata(Map<String, Map<String, Object>> metadata) {
        if (!isLevelEnabled(LogLevel.VERBOSE)) {
            return;
        }

        for (String scope : metadata.keySet()) {
            v(scope);
            printMetadata(metadata.get(scope));
        }
    }

    private void printMetadata(Map<String, Object> metadata) {
        if (!isLevelEnabled(LogLevel.VERBOSE)) {
            return;
        }

        for (String key : metadata.keySet()) {
            v(key + " - " + metadata.get(key));
        }
    }

    private void printTimeElapsed(TimerInfo timerInfo, String desc) {
        d((timerInfo.getTag() != null ? timerInfo.getTag() + " - " : "") + desc + " took " + timerInfo.getTotalElapsed() + " [+" + timerInfo.getLastElapsed() + "]");
    }

    private com.amazon.muse.logging.art.Log getMsgLogger() {
        if (msgLogger == null) {
            // The name is the tag alone when prefix is null, prefix.tag when only group is null,
            // and prefix.group/tag otherwise. Because the Log is cached, its name and level are
            // fixed after the first call.
            msgLogger =  com.amazon.muse.logging.art.Logger.getLogger(
                    prefix == null ? tag : (group == null ? prefix + "." + tag : prefix + "." + group + "/" + tag), level);
        }
        return msgLogger;
    }


}
