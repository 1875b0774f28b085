package com.amazon.muse.notification.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.amazon.muse.R;

/**
 * Creates the channel that push messages are posted on. Channels exist only on API 26+; below
 * that the id is ignored by the builder.
 */
public class PushNotificationChannelFactory {

    static final String PUSH_CHANNEL_ID = "PUSH";

    /**
     * Creating an existing channel again only updates its name and description, so this is safe
     * to call before every post.
     *
     * @return the id of the push channel
     */
    public String createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID,
                    context.getString(R.string.push_notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.push_notification_channel_description));
            channel.setShowBadge(true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
        return PUSH_CHANNEL_ID;
    }
}
