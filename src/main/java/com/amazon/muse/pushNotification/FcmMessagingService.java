/*
 * Handles Firebase Cloud Messaging callbacks. A new device token is registered with the Pinpoint
 * notification client. An incoming message's data map is handed to the injected
 * PushNotificationManager for display. If the manager field is still empty when a message arrives,
 * Dagger's Android injection fills it, so this service must be set up for AndroidInjection.
 */
package com.amazon.muse.pushNotification;

import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.notification.push.PushNotificationManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

public class FcmMessagingService extends FirebaseMessagingService {

    private static final MuseLog logger = Logger.getLogger(FcmMessagingService.class);

    @Inject
    PushNotificationManager pushNotificationManager;

    /**
     * There are two scenarios when onNewToken is called:
     * 1. When a new token is generated on initial app startup
     * 2. Whenever an existing token is changed
     *
     * @param s - token
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // A token is registered only when it is non-null and the Pinpoint manager exists.
        // Otherwise the error metric is logged, and this happens even for a valid token when
        // Pinpoint is not ready yet.
        if (s != null && Pinpoint.getInstance().getPinpointManager() != null) {
            Pinpoint.getInstance()
                    .getPinpointManager()
                    .getNotificationClient()
                    .registerDeviceToken(s);
            logger.i("FCM device token registered", new Metric(MetricNS.NOTIFICATION, MetricResult.SUCCESS, "Notification.GCMTokenRefresh"));
        } else {
            logger.i("Null FCM token received not registering the token", new Metric(MetricNS.NOTIFICATION, MetricResult.ERROR, "Notification.GCMTokenRefresh"));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        logger.i("GCM message received", new Metric(MetricNS.NOTIFICATION, MetricResult.SUCCESS, "Notification.GCMMessage"));
        super.onMessageReceived(remoteMessage);

        // If nothing has injected the field yet, inject it now; without this the call below would
        // throw a NullPointerException.
        if(pushNotificationManager == null) {
            AndroidInjection.inject(this);
        }


        // Only the message's data map is passed on; the notification part of the RemoteMessage is
        // not used here.
        pushNotificationManager.showNotification(remoteMessage.getData());

    }
}
