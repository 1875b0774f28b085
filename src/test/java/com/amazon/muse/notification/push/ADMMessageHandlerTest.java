package com.amazon.muse.notification.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.settings.BasicUserPreferences;
import com.amazon.muse.settings.PushNotificationSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADMMessageHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers an ADM intent the way ADM does: to the receiver, which starts the handler. */
    private ADMMessageHandler deliver(Intent admIntent) {
        new ADMMessageHandler.Receiver().onReceive(app, admIntent);
        IntentServiceController<ADMMessageHandler> controller =
                Robolectric.buildIntentService(ADMMessageHandler.class, shadowOf(app).getNextStartedService());
        PushNotificationSetting setting = new PushNotificationSetting(new BasicUserPreferences(
                PreferenceManager.getDefaultSharedPreferences(app), new BroadcastManager(app)));
        ADMMessageHandler_MembersInjector.create(
                () -> new PushNotificationManager(app, new PushNotificationChannelFactory(), setting))
                .injectMembers(controller.create().get());
        controller.handleIntent();
        return controller.get();
    }

    @Test
    public void admMessagePostsNotificationAndRegistrationRegistersToken() {
        deliver(new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .putExtra("pinpoint.notification.title", "New follower")
                .putExtra("pinpoint.notification.body", "Someone follows you"));

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertEquals(1, notifications.size());
        assertEquals("New follower",
                notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        if (Pinpoint.getInstance().getPinpointManager() == null) {
            Pinpoint.getInstance().initialize(app);
        }
        deliver(new Intent("com.amazon.device.messaging.intent.REGISTRATION")
                .putExtra("registration_id", "adm-token-1"));

        assertEquals("adm-token-1",
                Pinpoint.getInstance().getPinpointManager().getNotificationClient().getDeviceToken());
    }
}
