/*
 * Forwards logging reports to Bugsnag, filtered by a string log level that defaults to "warning".
 * Every report call first leaves the message as a breadcrumb. e notifies at ERROR severity when
 * the level is "warning" or "error", and w notifies at WARNING severity only when the level is
 * "warning"; either writes to logcat instead when the throwable is null. Metadata is copied into a
 * Bugsnag MetaData report before each notification.
 */
package com.amazon.muse.logging;

import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.MetaData;
import com.bugsnag.android.Severity;

import java.util.Map;

public class BugsnagErrorTracker implements ErrorTracker {
    private String logLevel = "warning";
    private String TAG = "BugsnagErrorTracker";

    public BugsnagErrorTracker() {
    }

    /**
     * Critical reports have no handling of their own and go through e, so they reach Bugsnag at
     * ERROR severity.
     */
    public void c(String tag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata) {
        this.e(tag, message, error, metric, metadata);
    }

    public void e(String tag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata) {
        Bugsnag.leaveBreadcrumb(message);
        // Any other string, including a different case such as "Error", suppresses the
        // notification; the breadcrumb above has already been left.
        if (!this.logLevel.equals("warning") && !this.logLevel.equals("error")) {
            Log.i(this.TAG, "Did not report to Bugsnag because log level is " + this.logLevel);
        } else if (error != null) {
            MetaData report = new MetaData();
            this.addMetadataToReport(report, metadata);
            Bugsnag.notify(error, Severity.ERROR, report);
        } else {
            Log.e(this.TAG, "Error passed to BugsnagErrorTracker .e was null");
        }

    }

    public void w(String tag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata) {
        Bugsnag.leaveBreadcrumb(message);
        // Raising the level to "error" silences warnings while errors still notify, because e
        // accepts both strings.
        if (this.logLevel.equals("warning")) {
            if (error != null) {
                MetaData report = new MetaData();
                this.addMetadataToReport(report, metadata);
                Bugsnag.notify(error, Severity.WARNING, report);
            } else {
                Log.e(this.TAG, "Error passed to BugsnagErrorTracker .w was null");
            }
        } else {
            Log.i(this.TAG, "Did not report to Bugsnag because log level is " + this.logLevel);
        }

    }

    public void breadcrumb(String tag, String message, Throwable error, Metric metric, Map<String, Object> metadata) {
        Bugsnag.leaveBreadcrumb(message);
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
        Log.d("BugsnagErrorTracker", "set log level to " + logLevel);
    }

    /**
     * Skips a null map, null sections and null values, so every entry added to the report has a
     * non-null value.
     */
    private void addMetadataToReport(MetaData report, Map<String, Map<String, Object>> metadata) {
        if (metadata != null) {
            for (Map.Entry<String, Map<String, Object>> tab : metadata.entrySet()) {
                if (tab.getValue() != null) {
                    for (Map.Entry<String, Object> item : tab.getValue().entrySet()) {
                        if (item.getValue() != null) {
                            report.addToTab(tab.getKey(), item.getKey(), item.getValue());
                        }
                    }
                }
            }
        }
    }
}
