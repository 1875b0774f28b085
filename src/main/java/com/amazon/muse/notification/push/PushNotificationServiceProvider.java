package com.amazon.muse.notification.push;

import android.content.Context;

import com.amazon.device.messaging.ADM;
import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazonaws.services.pinpoint.model.ChannelType;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Chooses the push service of the device: Amazon Device Messaging where it is supported, else
 * FCM (Pinpoint's GCM channel). Tokens end up in the Pinpoint notification client.
 */
public class PushNotificationServiceProvider {
    private static final MuseLog logger = Logger.getLogger(PushNotificationServiceProvider.class);

    private final Context context;
    private final boolean isAdmSupported;

    public PushNotificationServiceProvider(Context context) {
        this.context = context;
        this.isAdmSupported = new ADM(context).isSupported();
    }

    public ChannelType getPushChallengeType() {
        return isAdmSupported ? ChannelType.ADM : ChannelType.GCM;
    }

    /**
     * Registers for the chosen service. An ADM token arrives later in
     * ADMMessageHandler.onRegistered; the current FCM token is fetched here, and a changed one
     * arrives in FcmMessagingService.onNewToken.
     */
    public void initialize() {
        if (isAdmSupported) {
            new ADM(context).startRegister();
            return;
        }

        // Firebase's init provider sets up FirebaseApp from the google-services values; without
        // them there is no FCM.
        if (FirebaseApp.getApps(context).isEmpty()) {
            logger.w("Firebase is not configured, not registering for FCM", new Metric(MetricNS.NOTIFICATION, MetricResult.ERROR, "Notification.GCMRegister"));
            return;
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null
                    && Pinpoint.getInstance().getPinpointManager() != null) {
                Pinpoint.getInstance()
                        .getPinpointManager()
                        .getNotificationClient()
                        .registerDeviceToken(task.getResult());
                logger.i("FCM device token registered", new Metric(MetricNS.NOTIFICATION, MetricResult.SUCCESS, "Notification.GCMRegister"));
            } else {
                logger.w("Could not get the FCM token", task.getException(), new Metric(MetricNS.NOTIFICATION, MetricResult.ERROR, "Notification.GCMRegister"));
            }
        });
    }
}
