package com.amazon.muse.utils;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;

/**
 * Job service that requests an app catalog sync and flushes analytics events on each period.
 */
public class PeriodicScheduler extends JobService {

    private static final MuseLog logger = Logger.getLogger(PeriodicScheduler.class);

    @Override
    public boolean onStartJob(JobParameters params) {
        //run periodic scheduler task
        broadcastAppCatalogSyncNotification(getApplicationContext());

        //send analytic events
        sendAnalyticsEvents();

        // All work finishes synchronously above, so returning false ends the job without a
        // jobFinished call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped run is not retried; the next period runs as usual.
        return false;
    }

    /**
     * Send a local broadcast requesting an app catalog sync.
     *
     * @param context ApplicationContext
     */
    public static void broadcastAppCatalogSyncNotification(Context context) {
        // The action "PackageSync" must match the receiver's filter, or the sync request is
        // silently lost.
        Intent broadcastPeriodicSchedulerJob = new Intent("PackageSync");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastPeriodicSchedulerJob);
    }

    /**
     * Send analytic events to pinpoint for delivery.
     */
    private static void sendAnalyticsEvents() {
        // Every link in the chain is null-checked, so the flush is skipped quietly if Pinpoint is
        // not set up.
        if (Pinpoint.getInstance().getPinpointManager() != null &&
                Pinpoint.getInstance().getPinpointManager().getPinpointContext() != null &&
                Pinpoint.getInstance().getPinpointManager().getPinpointContext().getAnalyticsClient() != null) {
            Pinpoint.getInstance().getPinpointManager().getPinpointContext().getAnalyticsClient().submitEvents();
        }
    }

    /**
     * Schedules periodic scheduler job if it's not already running.
     *
     * @param context ApplicationContext
     */
    public static void scheduleJob(final Context context) {
        ComponentName serviceComponent             = new ComponentName(context, PeriodicScheduler.class);
        // Android raises periods below its minimum (15 minutes from API 24) to that minimum.
        final long INTERVAL_MS                     = ClientConfig.getInstance().getLong(ClientConfigEnum.PERIODIC_SCHEDULER_INTERVAL_MS);

        // Job id 1 is also checked in isRunning below; changing one requires changing the other.
        JobInfo.Builder builder = new JobInfo.Builder(1, serviceComponent);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        //Indicates that job should be persisted through boot process
        builder.setPersisted(true);

        //Job interval
        builder.setPeriodic(INTERVAL_MS);
        JobInfo jobInfo = builder.build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // If the job is already pending, or there is no scheduler, the work runs once immediately
        // instead. This way repeated calls never schedule a duplicate job.
        if(jobScheduler != null && !isRunning(jobScheduler, 1)) {
            int status = jobScheduler.schedule(jobInfo);
            if (status == JobScheduler.RESULT_SUCCESS) {
                logger.d("PeriodicScheduler job scheduled");
            } else {
                logger.d("PeriodicScheduler job scheduling failed");
            }
        } else {
            broadcastAppCatalogSyncNotification(context);
            //send analytic events
            sendAnalyticsEvents();
        }
    }

    /**
     * Checks whether job is already scheduled or running in JobScheduler.
     *
     * @param jobScheduler JobScheduler
     * @param jobId which identifies job
     * @return true if job already running otherwise false
     */
    private static boolean isRunning(JobScheduler jobScheduler, final int jobId) {
        // A periodic job waiting for its next run counts as pending, including one persisted from
        // an earlier boot.
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == jobId) {
                return true;
            }
        }
        return false;
    }
}
