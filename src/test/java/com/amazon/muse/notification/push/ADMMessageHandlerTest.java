package com.amazon.muse.notification.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.amazon.muse.analytics.Pinpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The manifest's application injects the handler on its first message, as on a device. */
@RunWith(RobolectricTestRunner.class)
public class ADMMessageHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers an ADM intent the way ADM does: to the receiver, which starts the handler. */
    private void deliver(Intent admIntent) {
        new ADMMessageHandler.Receiver().onReceive(app, admIntent);
        Robolectric.buildIntentService(ADMMessageHandler.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
    }

    @Test
    public void admMessagePostsNotificationAndRegistrationRegistersToken() throws InterruptedException {
        deliver(new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .putExtra("pinpoint.notification.title", "New follower")
                .putExtra("pinpoint.notification.body", "Someone follows you"));

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertEquals(1, notifications.size());
        assertEquals("New follower",
                notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // Pinpoint is set up on the app's start executor, before it schedules the periodic job.
        JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
        for (int i = 0; i < 200 && jobScheduler.getPendingJob(1) == null; i++) {
            Thread.sleep(100);
        }
        deliver(new Intent("com.amazon.device.messaging.intent.REGISTRATION")
                .putExtra("registration_id", "adm-token-1"));

        assertEquals("adm-token-1",
                Pinpoint.getInstance().getPinpointManager().getNotificationClient().getDeviceToken());
    }
}
