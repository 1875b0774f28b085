package com.amazon.muse.notification.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.amazon.muse.MainActivity;
import com.amazon.muse.R;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.settings.PushNotificationSetting;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts the push messages that FCM and ADM deliver, built from the Pinpoint campaign data, when
 * the user's notification settings allow them. Tapping one opens MainActivity with the message's
 * deep link, which reaches JS through the launch options.
 */
public class PushNotificationManager {
    private static final MuseLog logger = Logger.getLogger(PushNotificationManager.class);

    static final String TITLE_KEY = "pinpoint.notification.title";
    static final String BODY_KEY = "pinpoint.notification.body";
    static final String DEEP_LINK_KEY = "pinpoint.deeplink";
    static final String SILENT_PUSH_KEY = "pinpoint.notification.silentPush";
    /**
     * Custom campaign attribute naming the message's NotificationType (e.g. "NewClips"). A message
     * without it is governed by the all-notifications setting alone.
     */
    static final String NOTIFICATION_TYPE_KEY = "notificationType";
    /**
     * Each message gets its own id, so a new message neither replaces an earlier one nor reuses its
     * PendingIntent. Seeded from the clock so ids of an earlier process are unlikely to recur.
     */
    private static final AtomicInteger nextNotificationId = new AtomicInteger((int) System.currentTimeMillis());

    private final Context context;
    private final PushNotificationChannelFactory channelFactory;
    private final PushNotificationSetting pushNotificationSetting;
    private final NotificationManager notificationManager;

    public PushNotificationManager(Context context,
                                   PushNotificationChannelFactory channelFactory,
                                   PushNotificationSetting pushNotificationSetting) {
        this.context = context;
        this.channelFactory = channelFactory;
        this.pushNotificationSetting = pushNotificationSetting;
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification(Map<String, String> data) {
        NotificationType type = getNotificationType(data.get(NOTIFICATION_TYPE_KEY));
        if (!pushNotificationSetting.isSettingEnabled(NotificationType.AllNotifications)
                || (type != null && !pushNotificationSetting.isSettingEnabled(type))) {
            logger.i("Push notification turned off by the user", new Metric(MetricNS.NOTIFICATION, MetricResult.SUCCESS, "Notification.Disabled"));
            return;
        }

        String title = data.get(TITLE_KEY);
        String body = data.get(BODY_KEY);
        // A silent push carries only data for the app; there is nothing to show.
        if ("1".equals(data.get(SILENT_PUSH_KEY)) || (TextUtils.isEmpty(title) && TextUtils.isEmpty(body))) {
            logger.i("Push message has nothing to show", new Metric(MetricNS.NOTIFICATION, MetricResult.SUCCESS, "Notification.Silent"));
            return;
        }

        Intent openIntent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String deepLink = data.get(DEEP_LINK_KEY);
        if (!TextUtils.isEmpty(deepLink)) {
            // MainActivity passes data and action on to JS as startUri and startAction.
            openIntent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLink));
        }
        int notificationId = nextNotificationId.incrementAndGet();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelFactory.createNotificationChannel(context))
                        .setSmallIcon(R.mipmap.ic_status_bar)
                        .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
                        .setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationManager.notify(notificationId, builder.build());
        logger.i("Push notification shown", new Metric(MetricNS.NOTIFICATION, MetricResult.SUCCESS, "Notification.Shown"));
    }

    /**
     * @return the type named by the message, or null when it names none this app knows
     */
    private static NotificationType getNotificationType(String name) {
        for (NotificationType type : NotificationType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
