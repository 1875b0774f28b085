package com.amazon.muse.pushNotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.MainActivity;
import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.notification.push.PushNotificationChannelFactory;
import com.amazon.muse.notification.push.PushNotificationManager;
import com.amazon.muse.react.modules.NotificationSettingsReactModule;
import com.amazon.muse.settings.BasicUserPreferences;
import com.amazon.muse.settings.PushNotificationSetting;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FcmMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private FcmMessagingService createService(PushNotificationSetting setting) {
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        // What the app's injector does on the first message.
        FcmMessagingService_MembersInjector.create(
                () -> new PushNotificationManager(app, new PushNotificationChannelFactory(), setting))
                .injectMembers(service);
        return service;
    }

    private static void initializePinpoint(Application app) {
        if (Pinpoint.getInstance().getPinpointManager() == null) {
            Pinpoint.getInstance().initialize(app);
        }
    }

    @Test
    public void messagePostsOneNotificationUnlessTurnedOffInSettings() {
        PushNotificationSetting setting = new PushNotificationSetting(new BasicUserPreferences(
                PreferenceManager.getDefaultSharedPreferences(app), new BroadcastManager(app)));
        FcmMessagingService service = createService(setting);
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("pinpoint.notification.title", "New clip")
                .addData("pinpoint.notification.body", "A friend posted a clip")
                .addData("pinpoint.deeplink", "gameon://clips/42")
                .build();

        service.onMessageReceived(message);

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("New clip", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("gameon://clips/42", open.getDataString());

        // The user turns all notifications off in the app's settings screen.
        initializePinpoint(app);
        new NotificationSettingsReactModule(new ReactApplicationContext(app), setting)
                .updateNotificationSetting("All", "NotificationDisabled", new NoOpPromise());
        service.onMessageReceived(message);

        assertEquals(1, notifications.size());
    }

    @Test
    public void newTokenIsRegisteredWithPinpoint() {
        initializePinpoint(app);

        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken("fcm-token-1");

        assertEquals("fcm-token-1",
                Pinpoint.getInstance().getPinpointManager().getNotificationClient().getDeviceToken());
    }

    private static class NoOpPromise implements Promise {
        @Override public void resolve(Object value) { }
        @Override public void reject(String code, String message) { }
        @Override public void reject(String code, Throwable throwable) { }
        @Override public void reject(String code, String message, Throwable throwable) { }
        @Override public void reject(Throwable throwable) { }
    }
}
