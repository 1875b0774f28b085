package com.amazon.muse.overlay;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;

import com.amazon.muse.analytics.AnalyticsEventHandler;
import com.amazon.muse.analytics.Attributes;
import com.amazon.muse.analytics.EventType;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazonaws.util.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Polls UsageStatsManager on a Handler to track the foreground package and tells listeners about
 * it. The listener set and the start flag are static, so every instance shares them.
 */
public class AppUsageMonitor {

    private static final MuseLog LOG = Logger.getLogger(AppUsageMonitor.class);

    /**
     * Default first interval for subsequent checks of foreground app
     */
    private volatile int pollingIntervalMs = 250;

    /**
     * Handler to set up a polling thread for checking the foreground app
     */
    private Handler mHandler = new Handler();

    /**
     * Set containing Listeners, which will be notified whenever the foreground app changes.
     */
    private static final Set<AppUsageListener> listeners = Collections.synchronizedSet(new HashSet<>());

    /**
     * Context used by the AppUsageMonitor.
     */
    private Context mContext;

    /**
     * Stores the current foreground app.
     */
    private String currentForegroundPackage = "";

    /**
     * Stores the most recent event timestamp.
     */
    private long lastEventTimestamp = 0;

    /**
     * Task that is run upon each interval.
     */
    private Runnable runnable;

    /**
     * List of invalid packages,
     * in case we get odd events.
     */
    private final Set<String> invalidPackageList = new HashSet<>(Collections.singletonList("android"));

    /**
     * List of invalid classes,
     * in case we get odd events.
     */
    private final Set<String> invalidClassList = new HashSet<>(Collections.singletonList("com.android.systemui.media.MediaProjectionPermissionActivity"));

    /**
     * Set by startPolling and cleared after the next query, so only the first query after a start
     * looks back one hour.
     */
    private static volatile boolean appPollingStartFlag = false;

    /**
     * UsageStatsManager used to query usage events, created lazily.
     */
    private UsageStatsManager usm;

    public interface AppUsageListener {
        void runningPackageChanged(String packageName);
    }

    /**
     * Constructor for AppUsageMonitor.
     *
     * @param context Context of calling activity / service.
     */
    public AppUsageMonitor (Context context) {
        LOG.d("usage start command");
        this.mContext = context;
        createRunnable();
    }

    /**
     * Sets the polling interval to
     * a 1 second poll interval,
     * instead of the default 0.25 second
     * poll.
     */
    public void setLongPollingInterval() {
        // Returning early keeps repeated calls from cancelling and reposting the pending poll.
        if (pollingIntervalMs == 1000) return;
        pollingIntervalMs = 1000;
        restartPolling();
    }

    /**
     * Sets the polling interval to
     * a 0.25 second poll, instead of
     * the current poll interval.
     */
    public void setDefaultPollingInterval() {
        if (pollingIntervalMs == 250) return;
        pollingIntervalMs = 250;
        restartPolling();
    }

    /**
     * Used to query for usage events to
     * find the most recently added app,
     * which is the current foreground app.
     */
    private UsageEvents.Event getRunningEvent() {

        // Initialize the usage stats manager if needed.
        UsageEvents.Event event = new UsageEvents.Event();
        if (usm == null) {
            LOG.d("UsageStatsManager is null, initiating UsageStatsManager");
            usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        }

        // Get current time.
        long time = System.currentTimeMillis();
        // Look back one hour right after polling started, otherwise the last 10 seconds.
        long startTime = time - (appPollingStartFlag ? 1000 * 3600 : 10 * 1000);

        // Query usage stats within a range of time (startTime to time).
        UsageEvents events = usm.queryEvents(startTime, time);

        //resetting the flag to false
        appPollingStartFlag = false;

        // Check recent events to find most recent one, as this is the current foreground app.
        UsageEvents.Event currentEvent = new UsageEvents.Event();
        // The last foreground event in the window wins. A later background event for that same
        // package clears it back to blank.
        while(events.hasNextEvent()) {

            // If getNextEvent failed, or nothing has changed, continue.
            boolean hasNextEvent = events.getNextEvent(currentEvent);
            // Events at or before the last seen timestamp are skipped, except foreground and
            // background moves, which are always reprocessed.
            if (!hasNextEvent || ((currentEvent.getTimeStamp() <= lastEventTimestamp) &&
                    (currentEvent.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND) &&
                    (currentEvent.getEventType() != UsageEvents.Event.MOVE_TO_BACKGROUND))) {
                continue;
            }

            lastEventTimestamp = currentEvent.getTimeStamp();

            if (currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                currentForegroundPackage = currentEvent.getPackageName();
                event = currentEvent;
                currentEvent = new UsageEvents.Event();
            }
            else if (currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND && currentEvent.getPackageName().equals(currentForegroundPackage)) {
                currentForegroundPackage = "";
                event = null;
            }
        }

        // Return either null or event object.
        return event;
    }

    /**
     * Adds an AppUsageListener to the list of
     * listeners that are notified of the current
     * foreground app.
     *
     * @param listener AppUsageListener to be updated upon current foreground app change.
     */
    void registerAppUsageListener(AppUsageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            LOG.i ("app usage listener added");
        }

        // Only the first listener starts polling; later ones share the loop already running.
        if (listeners.size() == 1) {
            startPolling();
            LOG.i ("app usage polling started");
        }
    }

    private void stopPolling() {
        // Stop polling.
        mHandler.removeCallbacksAndMessages(null);

        AnalyticsEventHandler.getInstance().logEvent(EventType.AppUsageListener, Attributes.builder().value("stop").build());
    }

    /**
     * Stops polling and starts it again if listeners are present.
     */
    private void restartPolling() {
        // Stopping first drops the pending post, so the new interval takes effect on the next
        // poll.
        stopPolling();
        if (listeners.size() < 1) return;
        startPolling();
    }

    private void startPolling () {
        // Iff void runnable, then repopulate it.
        if (runnable == null) {
            createRunnable();
        }

        // The first poll runs one interval later. The flag below is set before it runs, so that
        // query looks back one hour.
        mHandler.postDelayed(runnable, pollingIntervalMs);
        AnalyticsEventHandler.getInstance().logEvent(EventType.AppUsageListener, Attributes.builder().value("start").build());
        appPollingStartFlag = true;
    }

    private void createRunnable() {
        runnable = new Runnable() {

            @Override
            public void run() {

                // This locks the Runnable itself, not the monitor.
                synchronized (this) {
                    UsageEvents.Event event = getRunningEvent();
                    // Listeners hear about every poll while no package is in front, and also
                    // whenever a valid event is returned.
                    if (StringUtils.isBlank(currentForegroundPackage)
                            || (event != null && isValidPackage(event))) {
                        for (AppUsageListener listener : listeners) {
                            listener.runningPackageChanged(currentForegroundPackage);
                        }
                    }

                    // Stop polling when no listeners present.
                    // This prevents the handler from waking up the cpu when not needed.
                    if (listeners.size() == 0) {
                        // Not reposting ends the loop; registerAppUsageListener starts it again.
                        return;
                    }

                    // Poll again with current polling interval
                    mHandler.postDelayed(runnable, pollingIntervalMs);
                }
            }

            // Returns true if both package and class names of event are valid.
            private boolean isValidPackage(UsageEvents.Event event) {
                // Events from the "android" package and the media projection permission screen are
                // ignored.
                return !invalidPackageList.contains(event.getPackageName())
                        && !invalidClassList.contains(event.getClassName());

            }
        };
    }

    void deregisterAppUsageListener(AppUsageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            LOG.i ("app usage listener removed");
            // Removing the last listener cancels the pending poll right away.
            if (listeners.size() == 0) {
                stopPolling();
                LOG.i ("app usage polling stopped");
            }

        }
    }
}
