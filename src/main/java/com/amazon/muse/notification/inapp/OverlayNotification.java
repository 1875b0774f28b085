/*
 * Builds an ongoing notification that shows a custom layout inside the standard decoration and
 * sends the OPEN action to the overlay service when tapped.
 */
package com.amazon.muse.notification.inapp;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.amazon.muse.R;
import com.amazon.muse.overlay.OverlayService;

public class OverlayNotification extends BaseInAppNotification {

    private Context context;

    public OverlayNotification(Context context) {
        super(context);
        this.context = context;
    }

    public Notification createNotification() {

        Intent openAppIntent = new Intent(context, OverlayService.class).setAction("OPEN");
        // Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same
        // code and intent, so only the newest one works.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews statusView = new RemoteViews(context.getPackageName(), R.layout.overlay_notification);

        // Text is null because the custom layout supplies the body.
        NotificationCompat.Builder builder = getBuilder(context.getString(R.string.app_name), null, pendingIntent);

        // Reverses the base defaults: the notification stays until it is removed in code and is
        // raised to maximum priority, though on Android O and later the low-importance channel
        // still decides how it is shown.
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setCustomContentView(statusView);

        return builder.build();

    }
}
