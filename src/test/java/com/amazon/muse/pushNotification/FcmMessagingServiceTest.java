/*
 * Drives the push-notification service under Robolectric with the manifest's own application.
 * Setup first waits until the app's startup has put job 1 in the scheduler. One test delivers a
 * data-only message and checks the notification that is posted and the intent its tap opens. It
 * then turns every notification off through the React settings module and checks that a second
 * delivery posts nothing. Another test checks that a refreshed token reaches the Pinpoint
 * notification client.
 */
package com.amazon.muse.pushNotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.amazon.muse.MainActivity;
import com.amazon.muse.MainApplication;
import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.react.modules.NotificationSettingsReactModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The manifest's application injects the service on its first message, as on a device. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {
    /**
     * Cast from the Robolectric application, so the manifest must name MainApplication or this
     * cast throws ClassCastException.
     */
    private MainApplication app;

    @Before
    public void waitForTheAppStart() throws InterruptedException {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Pinpoint is set up on the app's start executor, before it schedules the periodic job.
        JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
        // Polls up to 200 times at 100 ms, about 20 seconds, and stops early once job 1 is
        // pending; if it never appears the loop simply ends and the tests run anyway without
        // failing here.
        for (int i = 0; i < 200 && jobScheduler.getPendingJob(1) == null; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void messagePostsOneNotificationUnlessTurnedOffInSettings() {
        // create() runs the service's onCreate, so it is in the state the system hands messages
        // to.
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        // Only data keys are set, no notification payload, so the title, body and deep link the
        // asserts check come from these three keys.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("pinpoint.notification.title", "New clip")
                .addData("pinpoint.notification.body", "A friend posted a clip")
                .addData("pinpoint.deeplink", "gameon://clips/42")
                .build();

        // Called on the test thread; the asserts just after assume the notification is posted
        // before this returns.
        service.onMessageReceived(message);

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Exactly one: no notification or a duplicate both fail here.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("New clip", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads back the Intent inside the PendingIntent, so the test sees where a
        // tap goes: MainActivity, ACTION_VIEW and the deeplink as its data.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("gameon://clips/42", open.getDataString());

        // The user turns all notifications off in the app's settings screen.
        ReactInstanceManager reactInstanceManager = app.getReactNativeHost().getReactInstanceManager();
        // Starts building the React context; the next statement reads getCurrentReactContext
        // straight away, so it relies on that context being ready by then.
        reactInstanceManager.createReactContextInBackground();
        ((NotificationSettingsReactModule) reactInstanceManager.getCurrentReactContext()
                .getNativeModule("NotificationSettings"))
                .updateNotificationSetting("All", "NotificationDisabled", new NoOpPromise());
        // Same message again, after the setting "All" was stored as "NotificationDisabled".
        service.onMessageReceived(message);

        // Still 1, not 2: the first notification stays and the second delivery added none.
        assertEquals(1, notifications.size());
    }

    @Test
    public void newTokenIsRegisteredWithPinpoint() {
        // A fresh service instance gets the token as it would on a refresh.
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken("fcm-token-1");

        // Read back through the Pinpoint singleton that app start set up, so this test also
        // depends on the wait in setup.
        assertEquals("fcm-token-1",
                Pinpoint.getInstance().getPinpointManager().getNotificationClient().getDeviceToken());
    }

    /**
     * The settings update's outcome is ignored; its effect is checked through the next delivery
     * instead.
     */
    private static class NoOpPromise implements Promise {
        @Override public void resolve(Object value) { }
        @Override public void reject(String code, String message) { }
        @Override public void reject(String code, Throwable throwable) { }
        @Override public void reject(String code, String message, Throwable throwable) { }
        @Override public void reject(Throwable throwable) { }
    }
}
