/*
 * Fetches the Play Store install referrer once per install and sends it to the Pinpoint endpoint
 * as attributes. initialize either replays the referrer saved in UserPreferences or opens an
 * InstallReferrerClient connection. The connection's listener reads the referrer, stores it along
 * with a processed flag, and then closes the connection. The processed flag is set only after an
 * OK response with no RemoteException, so any other outcome leaves it unset and the next
 * initialize tries again. Empty referrers, and the Play default with unset utm fields, are marked
 * processed but are neither saved nor sent.
 */
package com.amazon.muse.utils;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.pushNotification.PinpointEndpointManager;
import com.amazon.muse.settings.UserPreferences;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * This class will help us with receiving play store install_referrer value and sending it for attribution to Pinpoint.
 */
public class InstallReferrerRetriever {

    private final Context context;
    private final UserPreferences mUserPreferences;
    private final MuseLog logger = Logger.getLogger(InstallReferrerRetriever.class);
    /**
     * Created in the fetch branch of initialize and shared with the listener, which reads the
     * referrer from it and ends the connection; on the replay path it stays null.
     */
    private InstallReferrerClient mInstallReferrerClient;

    public InstallReferrerRetriever(final Context context, final UserPreferences userPreferences) {
        this.context = context;
        mUserPreferences = userPreferences;
    }

    /**
     * Initialize the process to start fetching install referrer string.
     */
    public void initialize() {
        // Once the flag is set the referrer service is never contacted again; each call re-sends a
        // saved non-empty referrer to Pinpoint, while an empty outcome sends nothing.
        if (isInstallReferrerProcessed()) {
            logger.i("Skipping install referrer fetching since previously fetched");
            String installReferrerStr = getInstallReferrerString();
            if (!TextUtils.isEmpty(installReferrerStr)) {
                PinpointEndpointManager.getInstance().updateInstallReferrerAttributes(installReferrerStr);
            }
        } else {
            logger.i("Getting install referrer string", new Metric(MetricNS.UTM, MetricResult.ATTEMPT, "InstallReferrer.Status"));
            // Failures while building the client or starting the connection surface as
            // RuntimeException; they are logged, the flag stays unset, and a later initialize
            // retries.
            try {
                mInstallReferrerClient = InstallReferrerClient.newBuilder(this.context).build();
                MuseInstallReferrerStateListener referrerStateListener = new MuseInstallReferrerStateListener();
                mInstallReferrerClient.startConnection(referrerStateListener);
            } catch (RuntimeException runtimeException) {
                logger.e("Exception while instantiating install referrer listener", runtimeException, new Metric(MetricNS.UTM, MetricResult.ERROR, "InstallReferrer.Status", "ConnectionError"));
            }
        }
    }

    /**
     * Mark that install referrer is processed whether empty or not.
     */
    private void markInstallReferrerProcessed() {
        mUserPreferences.setBoolean("com.amazon.muse.client.settings.InstallReferrerRetriever.InstallReferrerFetched", true);
    }

    /**
     * @return {@code true} if install referrer is already processed, {@code false} for otherwise.
     */
    private boolean isInstallReferrerProcessed() {
        return mUserPreferences.getBoolean("com.amazon.muse.client.settings.InstallReferrerRetriever.InstallReferrerFetched", false);
    }

    private void saveInstallReferrerString(String installReferrer) {
        mUserPreferences.setString("com.amazon.muse.client.settings.InstallReferrerRetriever.InstallReferrerString", installReferrer);
    }

    /**
     * @return {@link String} if install reference found, null for otherwise.
     */
    public String getInstallReferrerString() {
        // Returns null when no referrer was saved, which is the case after an empty or default
        // referrer, since those are only marked processed.
        return mUserPreferences.getString("com.amazon.muse.client.settings.InstallReferrerRetriever.InstallReferrerString", null);
    }

    /**
     * The Play default with both utm fields unset carries no attribution, so
     * onSuccessfulConnection handles it like an empty referrer.
     */
    private boolean isDefaultGPInstallReferrer(final String referrer) {
        return "utm_source=(not%20set)&utm_medium=(not%20set)".equals(referrer);
    }

    private class MuseInstallReferrerStateListener implements InstallReferrerStateListener {
        @Override
        public void onInstallReferrerSetupFinished(final int responseCode) {
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                    logger.w("Install referrer service disconnected", new Metric(MetricNS.UTM, MetricResult.ERROR, "InstallReferrer.Status", "ServiceDisconnected"));
                    break;
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    onSuccessfulConnection();
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    logger.w("Install referrer feature not supported", new Metric(MetricNS.UTM, MetricResult.ERROR, "InstallReferrer.Status", "FeatureNotSupported"));
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    logger.w("Install referrer service unavailable", new Metric(MetricNS.UTM, MetricResult.ERROR, "InstallReferrer.Status", "ServiceUnavailable"));
                    break;
                case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                    logger.w("Install referrer encountered developer error", new Metric(MetricNS.UTM, MetricResult.ERROR, "InstallReferrer.Status", "DeveloperError"));
                    break;
                default:
                    logger.w("Install referrer encountered unknown error", new Metric(MetricNS.UTM, MetricResult.ERROR, "InstallReferrer.Status", "Unknown"));
            }
            // Runs after every response code, including OK, where onSuccessfulConnection has
            // already read the referrer synchronously; ending the connection earlier would close
            // the client before getInstallReferrer is called.
            mInstallReferrerClient.endConnection();
        }

        @Override
        public void onInstallReferrerServiceDisconnected() {
        }

        /**
         * This will be gets called if install referrer service is properly connects.
         */
        private void onSuccessfulConnection() {
            try {
                final ReferrerDetails response = mInstallReferrerClient.getInstallReferrer();
                if (response != null && !TextUtils.isEmpty(response.getInstallReferrer()) && !isDefaultGPInstallReferrer(response.getInstallReferrer())) {
                    // The string is saved before the flag is set, so whenever the flag is true the
                    // string is already stored for replay in initialize.
                    saveInstallReferrerString(response.getInstallReferrer());
                    logger.i("Saved install referrer");
                    markInstallReferrerProcessed();
                    PinpointEndpointManager.getInstance().updateInstallReferrerAttributes(response.getInstallReferrer());
                } else {
                    // Marking it processed makes the empty result final, so later initialize calls
                    // do not query the service again.
                    logger.i("Install referrer empty", new Metric(MetricNS.UTM, MetricResult.SUCCESS, "InstallReferrer.Empty"));
                    markInstallReferrerProcessed();
                }
            } catch (final RemoteException exception) {
                // No flag is written here, so after a RemoteException the referrer is fetched
                // again on the next initialize.
                logger.w("Exception while setting install referrer string", exception, new Metric(MetricNS.UTM, MetricResult.ERROR, "InstallReferrer.Status", "RemoteException"));
            }
        }
    }
}
