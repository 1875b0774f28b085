package com.amazon.muse.analytics;

import android.content.Context;

import com.amazon.muse.helpers.AppConfigHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.notification.push.PushNotificationServiceProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages interactions with the Amazon Pinpoint service.
 */
public final class Pinpoint {
    private static final MuseLog logger = Logger.getLogger(Pinpoint.class);

    private static Pinpoint instance;
    /**
     * Static and atomic, so every start and stop goes through compareAndSet and each transition
     * happens at most once.
     */
    private static AtomicBoolean sessionStarted = new AtomicBoolean(false);

    private PinpointManager pinpointManager = null;
    private PushNotificationServiceProvider pushNotificationServiceProvider = null;

    private Pinpoint() {
    }

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static Pinpoint getInstance() {
        if (instance == null) {
            instance = new Pinpoint();
        }
        return instance;
    }

    /**
     * Initializes the Pinpoint SDK and the push notification service.
     *
     * @param context The app context.
     */
    public void initialize(final Context context) {
        // The provider must exist before initializePinpoint, which reads its push channel type.
        // Its own initialize runs only after the PinpointManager is built.
        pushNotificationServiceProvider = new PushNotificationServiceProvider(context);
        initializePinpoint(context, pushNotificationServiceProvider);
        pushNotificationServiceProvider.initialize();
    }

    /**
     * Starts the Pinpoint session if it is not already started.
     */
    public void startSession() {
        PinpointManager pinpointManager = getPinpointManager();
        if (pinpointManager != null) {
            // Only the call that flips false to true starts a session. A repeated call only logs
            // the current session ID.
            if (sessionStarted.compareAndSet(false, true)) {
                pinpointManager.getSessionClient().startSession();
                logger.d("Started pinpoint session ID = " + pinpointManager.getAnalyticsClient().getSessionId());
            } else {
                logger.d("Already started pinpoint session ID = " + pinpointManager.getAnalyticsClient().getSessionId());
            }
        } else {
            logger.i("Pinpoint manager is not available");
        }
    }

    /**
     * Stops the Pinpoint session if it is started and submits the recorded events.
     */
    public void stopSession() {
        PinpointManager pinpointManager = getPinpointManager();
        if (pinpointManager != null) {
            // Only the call that flips true to false stops the session and submits events, so
            // events are not submitted on a repeated stop.
            if (sessionStarted.compareAndSet(true, false)) {
                pinpointManager.getSessionClient().stopSession();
                pinpointManager.getAnalyticsClient().submitEvents();
                logger.d("Stopped pinpoint session ID = " + pinpointManager.getAnalyticsClient().getSessionId());
            } else {
                logger.d("Already stopped pinpoint session ID = " + pinpointManager.getAnalyticsClient().getSessionId());
            }
        }
    }

    /**
     * Retrieve a publicly-visible reference to the PinpointManager.
     *
     * @return the PinpointManager if it has been initialized
     */
    public PinpointManager getPinpointManager() {
        // Null until initialize has run; until then startSession and stopSession do nothing but
        // log.
        return pinpointManager;
    }

    /**
     * Initializes the Pinpoint SDK.
     *
     * @param context The app context.
     * @param pushNotificationServiceProvider Provides the push channel type.
     */
    private void initializePinpoint(final Context context,
            final PushNotificationServiceProvider pushNotificationServiceProvider) {
        int configId = getConfigResourceId(context);
        logger.i("Initializing analytics manager with config id " + configId);

        // Grab config and initialize
        final AWSConfiguration awsConfig = new AWSConfiguration(context, configId);
        final CognitoCredentialsProvider awsCredentials = new CognitoCredentialsProvider(awsConfig);
        final PinpointConfiguration pinpointConfig = new PinpointConfiguration(context,
                awsCredentials, awsConfig);

        // The channel type comes from the push provider, so the provider must not be null here.
        pinpointConfig.withChannelType(pushNotificationServiceProvider.getPushChallengeType());
        this.pinpointManager = new PinpointManager(pinpointConfig);
    }

    /**
     * Helper method to retrieve the correct config file based on the Muse stage
     *
     * @param context
     *            The app context.
     * @return the resource id of the configuration file based on the Muse stage in AppConfigHelper
     */
    private static int getConfigResourceId(Context context) {
        String resourceName = null;
        // Any stage other than "PROD" uses the preprod configuration.
        if (AppConfigHelper.getMuseStage().equals("PROD")) {
            resourceName = "awsconfiguration";
        } else {
            resourceName = "preprod_awsconfiguration";
        }
        try {
            // getIdentifier returns 0 rather than throwing when no raw resource has this name. The
            // catch only wraps exceptions raised by the lookup itself.
            return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
        } catch (Exception e) {
            throw new RuntimeException("Failed to read config file: " + resourceName, e);
        }
    }
}
