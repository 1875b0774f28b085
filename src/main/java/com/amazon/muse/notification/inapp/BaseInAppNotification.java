/*
 * Builds status bar notifications for subclasses. getBuilder fills in the small icon, title, text
 * and tap action, and on Android O and later registers the notification channel before pointing
 * the builder at it. Subclasses change the channel by overriding getChannelId, getChannelName and
 * getDescription, which both the channel and the builder read, and then adjust the builder they
 * get back.
 */
package com.amazon.muse.notification.inapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.amazon.muse.R;

public class BaseInAppNotification {

    private final NotificationManager notificationManager;
    private final Context context;

    protected BaseInAppNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected String getChannelName() {
        return context.getString(R.string.default_notification_channel);
    }

    protected String getDescription() {
        return context.getString(R.string.default_notification_channel_description);
    }

    protected NotificationCompat.Builder getBuilder(String title, String text, PendingIntent pendingIntent) {
        // Below Android O the compat builder ignores this channel id; on O and later the channel
        // must exist, which setNotificationChannel ensures before the builder is returned.
        NotificationCompat.Builder builder  = new NotificationCompat.Builder(context, getChannelId());
        // Defaults are auto-cancel on tap and minimum priority; subclasses can override either on
        // the returned builder.
        builder.setSmallIcon(R.mipmap.ic_status_bar)
                .setAutoCancel(true).setContentTitle(title).setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN).setContentText(text);

        setNotificationChannel(builder);
        return builder;
    }

    protected NotificationChannel createNotificationChannel() {
        // Low importance plays no sound, and with vibration and lights off the channel stays
        // silent; public visibility shows the full content on the lock screen.
        NotificationChannel notificationChannel = new NotificationChannel(getChannelId(), getChannelName(), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.enableVibration(false);
        notificationChannel.enableLights(false);
        notificationChannel.setShowBadge(true);
        notificationChannel.setDescription(getDescription());
        return notificationChannel;
    }

    private void setNotificationChannel(NotificationCompat.Builder pBuilder) {
        // NotificationChannel exists only from Android O, so the channel is created and assigned
        // only there. Creating a channel whose id already exists just updates its name and
        // description, so calling this on every getBuilder call still leaves one channel per id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = createNotificationChannel();
            notificationManager.createNotificationChannel(notificationChannel);
            pBuilder.setChannelId(getChannelId());
        }
    }

    protected String getChannelId() {
        return "DEFAULT";
    }
}
