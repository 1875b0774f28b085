/*
 * Reads and writes push notification settings in user preferences, one string per NotificationType
 * under that type's own setting key.
 */
package com.amazon.muse.settings;

import com.amazon.muse.notification.push.NotificationType;

import java.util.Map;

public class PushNotificationSetting {
    private static final String DEFAULT_PUSH_NOTIFICATION_SETTING = "NotificationEnabled";
    private final UserPreferences mUserPreferences;

    public PushNotificationSetting(final UserPreferences userPreferences) {
        mUserPreferences = userPreferences;
    }


    /**
     * A type with no stored value reads back as the enabled marker, so notifications default to
     * on.
     */
    public String loadSetting(final NotificationType type) {
        return mUserPreferences
                .getString(type.getNotificationSetting(), DEFAULT_PUSH_NOTIFICATION_SETTING);
    }

    /**
     * Enabled only when the stored string equals the marker exactly; any other value counts as
     * disabled.
     */
    public boolean isSettingEnabled(final NotificationType type) {
        return DEFAULT_PUSH_NOTIFICATION_SETTING.equals(loadSetting(type));
    }

    /**
     * Types absent from the map keep their stored value.
     */
    public void updateNotificationSettings(final Map<NotificationType, String> settings) {
        for (Map.Entry<NotificationType, String> entry : settings.entrySet()) {
            mUserPreferences.setString(entry.getKey().getNotificationSetting(), entry.getValue());
        }
    }
}
