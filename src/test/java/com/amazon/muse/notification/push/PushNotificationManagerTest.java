/*
 * Tests how PushNotificationManager uses the per-type settings in PushNotificationSetting, stored
 * in default shared preferences, when it posts notifications seen through Robolectric's
 * notification manager. Disabling one type hides only that type's messages, disabling
 * AllNotifications hides typed and untyped ones, and a silent push posts nothing. Every posted
 * notification uses the push channel and, without a deep link, opens the app.
 */
package com.amazon.muse.notification.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.preference.PreferenceManager;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.settings.BasicUserPreferences;
import com.amazon.muse.settings.PushNotificationSetting;
import com.amazonaws.services.pinpoint.model.ChannelType;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null type leaves the type key out, giving a message with a title only.
     */
    private static ImmutableMap<String, String> message(String type, String title) {
        return type == null
                ? ImmutableMap.of(PushNotificationManager.TITLE_KEY, title)
                : ImmutableMap.of(PushNotificationManager.TITLE_KEY, title,
                        PushNotificationManager.NOTIFICATION_TYPE_KEY, type);
    }

    @Test
    public void eachTypeHasItsOwnSettingAndMessagesFollowIt() {
        // Every NotificationType maps to a setting, and there are three distinct settings among
        // them.
        assertEquals(3, Arrays.stream(NotificationType.values())
                .map(NotificationType::getNotificationSetting).distinct().count());
        // Without ADM on this device, Pinpoint uses its FCM (GCM) channel.
        assertEquals(ChannelType.GCM, new PushNotificationServiceProvider(app).getPushChallengeType());

        PushNotificationSetting setting = new PushNotificationSetting(new BasicUserPreferences(
                PreferenceManager.getDefaultSharedPreferences(app), new BroadcastManager(app)));
        PushNotificationManager manager =
                new PushNotificationManager(app, new PushNotificationChannelFactory(), setting);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        // Disables only NewClips; the other types keep their settings.
        setting.updateNotificationSettings(ImmutableMap.of(NotificationType.NewClips, "NotificationDisabled"));
        // Of these four messages, NewClips is disabled and the silent push is data only, so only
        // followers and news are posted.
        manager.showNotification(message("NewClips", "clips"));
        manager.showNotification(message("NewFollowers", "followers"));
        manager.showNotification(message(null, "news"));
        manager.showNotification(ImmutableMap.of(PushNotificationManager.TITLE_KEY, "data only",
                PushNotificationManager.SILENT_PUSH_KEY, "1"));

        assertEquals(2, notifications.size());
        for (Notification notification : notifications.getAllNotifications()) {
            assertEquals(PushNotificationChannelFactory.PUSH_CHANNEL_ID, notification.getChannelId());
            assertNotEquals("clips", notification.extras.getString(Notification.EXTRA_TITLE));
            // Without a deep link the message just opens the app.
            assertNull(shadowOf(notification.contentIntent).getSavedIntent().getData());
        }

        // With AllNotifications disabled, neither the typed nor the untyped message is posted, so
        // the count stays at 2.
        setting.updateNotificationSettings(ImmutableMap.of(NotificationType.AllNotifications, "NotificationDisabled"));
        manager.showNotification(message("NewFollowers", "followers again"));
        manager.showNotification(message(null, "news again"));

        assertEquals(2, notifications.size());
    }
}
