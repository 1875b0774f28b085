package com.amazon.muse.clientconfig;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;

import java.util.concurrent.TimeUnit;

/**
 * A special instance of muse client {@link ClientConfigRetriever} meant to sync configs
 * remotely once on command (and cancel any existing worker).
 */
public final class ClientConfigOneTimeRetriever extends ClientConfigRetriever {

    /**
     * Creates a new worker to sync configs from server with a one-time work request.
     * @param isAuthRetrieval - True if the sync is authenticated and will be sending cookies.
     */
    static void createWorker(boolean isAuthRetrieval) {
        LOGGER.i("Cancelling existing one-time worker: EE76F36B-4B99-4494-B06C-5B201777A082");
        // Cancelling by tag first lets a newer call replace a pending one. Without it, the KEEP
        // policy below would keep the old request and drop the new auth flag.
        WorkManager.getInstance().cancelAllWorkByTag("EE76F36B-4B99-4494-B06C-5B201777A082");

        LOGGER.i("Creating a new one-time worker with tag: EE76F36B-4B99-4494-B06C-5B201777A082");

        Constraints.Builder builder = new Constraints.Builder();
            builder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = builder.build();

        // Value in seconds, used as the initial exponential backoff delay. For example, 30 gives
        // retries after about 30, 60 and 120 seconds.
        int delay = ClientConfig.getInstance().getInt(ClientConfigEnum.MCC_SYNC_BACKOFF_INTERVAL_SECS);

        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(ClientConfigOneTimeRetriever.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, delay, TimeUnit.SECONDS)
                .addTag("EE76F36B-4B99-4494-B06C-5B201777A082");

        Data.Builder dataBuilder = new Data.Builder();
        // doWork reads this back under the same key and falls back to the IS_AUTH_CONFIG default
        // when it is absent.
        dataBuilder.putBoolean(ClientConfig.InternalConfigEnum.IS_AUTH_CONFIG.getName(), isAuthRetrieval);

        OneTimeWorkRequest request = workBuilder.setInputData(dataBuilder.build()).build();
        WorkManager.getInstance().beginUniqueWork("EE76F36B-4B99-4494-B06C-5B201777A082", ExistingWorkPolicy.KEEP, request).enqueue();
    }

    public ClientConfigOneTimeRetriever(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    private static final MuseLog LOGGER = Logger.getLogger(ClientConfigOneTimeRetriever.class);
    private boolean isAuthenticatedRetrieval = false;

    /**
     * Whether the configs to be retrieved are authenticated or not.
     * @return Whether the configs to be retrieved are authenticated or not.
     */
    @Override
    boolean isAuthenticatedRetrieval() {
        return isAuthenticatedRetrieval;
    }

    /**
     * Starts the retrieve and update config process.  Will repeat once if a stage change is detected.
     */
    @NonNull
    @Override
    public Result doWork() {
        // Set before either branch so that the overridden isAuthenticatedRetrieval(), called from
        // super.doWork(), returns the requested flag instead of checking for a signed-in account.
        isAuthenticatedRetrieval = getInputData().getBoolean(ClientConfig.InternalConfigEnum.IS_AUTH_CONFIG.getName(),
                (boolean) ClientConfig.InternalConfigEnum.IS_AUTH_CONFIG.getValue());
        boolean onDemandSync = ClientConfig.getInstance().getBoolean(ClientConfigEnum.MCC_SYNC_IMMEDIATELY_AFTER_AUTH);

        LOGGER.i("One-time syncing auth: " + isAuthenticatedRetrieval + " - immediately: " + onDemandSync);

        if (onDemandSync) {
            // Parent worker will do the sync now
            return retrieveAndUpdateConfigs(isAuthenticatedRetrieval, true, true);
        } else {
            // Otherwise parent will schedule the sync like periodic but make sure we don't sync again on bootup
            hasSyncedOnStartup = true;

            // Schedule next sync according to normal logic
            return super.doWork();
        }
    }
}
