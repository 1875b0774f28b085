/*
 * Immutable holder of three notification setting strings, created through its Lombok builder.
 */
package com.amazon.muse.settings;

import lombok.Builder;

@Builder
public class PushNotificationSettingModel {

    private final String allNotification;
    private final String newClipsNotification;
    private final String newFollowersNotification;
}
