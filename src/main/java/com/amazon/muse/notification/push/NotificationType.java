package com.amazon.muse.notification.push;

/**
 * Kinds of push notification a user can turn on or off. The setting name is both the key of the
 * stored choice (PushNotificationSetting) and the Pinpoint endpoint attribute it is sent as
 * (PinpointEndpointManager), so it must stay stable and distinct.
 */
public enum NotificationType {
    AllNotifications("all_notifications"),
    NewClips("new_clips_notifications"),
    NewFollowers("new_followers_notifications");

    private String notificationSetting;

    NotificationType(String notificationSetting) {
        this.notificationSetting = notificationSetting;
    }

    public String getNotificationSetting() {
        return notificationSetting;
    }
}
