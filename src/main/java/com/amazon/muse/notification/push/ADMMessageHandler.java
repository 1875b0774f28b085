/*
 * Turns Amazon Device Messaging callbacks into app behaviour. onMessage copies the intent's extras
 * into a string map and hands it to PushNotificationManager.showNotification. onRegistered passes
 * a new registration id to Pinpoint's notification client as the device token. Every callback logs
 * what happened, and all but onUnregistered attach a success or error metric.
 */
package com.amazon.muse.notification.push;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * Receives ADM callbacks, the Amazon device counterpart of FcmMessagingService. As there, the
 * notification manager is injected on the first message.
 */
public class ADMMessageHandler extends ADMMessageHandlerBase {

    private static final MuseLog logger = Logger.getLogger(ADMMessageHandler.class);

    @Inject
    PushNotificationManager pushNotificationManager;

    public ADMMessageHandler() {
        // The base class takes a name, given here as this class's full name.
        super(ADMMessageHandler.class.getName());
    }

    @Override
    protected void onMessage(Intent intent) {
        logger.i("ADM message received", new Metric(MetricNS.NOTIFICATION, MetricResult.SUCCESS, "Notification.ADMMessage"));
        // Once the field is set, later messages skip injection; without it, showNotification below
        // would throw NullPointerException.
        if (pushNotificationManager == null) {
            AndroidInjection.inject(this);
        }

        // ADM delivers the message data as string extras.
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        // An intent with no extras still yields an empty map, which is passed on so
        // showNotification makes the decision.
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Values of any type become strings through toString, and null values are dropped,
                // so the map never holds a null value.
                if (value != null) {
                    data.put(key, value.toString());
                }
            }
        }
        pushNotificationManager.showNotification(data);
    }

    @Override
    protected void onRegistered(String registrationId) {
        // Both a non-null id and a running Pinpoint manager are needed; if either is missing, the
        // token is dropped with an error metric and nothing here retries.
        if (registrationId != null && Pinpoint.getInstance().getPinpointManager() != null) {
            Pinpoint.getInstance()
                    .getPinpointManager()
                    .getNotificationClient()
                    .registerDeviceToken(registrationId);
            logger.i("ADM device token registered", new Metric(MetricNS.NOTIFICATION, MetricResult.SUCCESS, "Notification.ADMRegister"));
        } else {
            logger.i("ADM token not registered", new Metric(MetricNS.NOTIFICATION, MetricResult.ERROR, "Notification.ADMRegister"));
        }
    }

    @Override
    protected void onUnregistered(String registrationId) {
        logger.i("ADM device unregistered");
    }

    @Override
    protected void onRegistrationError(String errorId) {
        logger.w("ADM registration failed: " + errorId, new Metric(MetricNS.NOTIFICATION, MetricResult.ERROR, "Notification.ADMRegister", errorId));
    }

    /**
     * The receiver ADM delivers its intents to; it hands them on to this handler.
     */
    public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
            // Ties the receiver to this handler class, so ADM hands each intent it receives to
            // ADMMessageHandler.
            super(ADMMessageHandler.class);
        }
    }
}
