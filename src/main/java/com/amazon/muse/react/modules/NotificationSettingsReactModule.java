/*
 * Reads and writes push-notification preferences for JavaScript under the name
 * "NotificationSettings". Reads go through loadSettings, which gathers the all, new-clips and
 * new-followers values from PushNotificationSetting into a model and resolves it as Gson JSON.
 * Writes go through updateNotificationSetting. It stores the value locally and then forwards it to
 * the PinpointEndpointManager singleton, so the stored copy and the endpoint change together,
 * local first.
 */
package com.amazon.muse.react.modules;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.notification.push.NotificationType;
import com.amazon.muse.pushNotification.PinpointEndpointManager;
import com.amazon.muse.settings.PushNotificationSetting;
import com.amazon.muse.settings.PushNotificationSettingModel;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Module takes care of Push Notification settings.
 */
public class NotificationSettingsReactModule extends ReactContextBaseJavaModule {
    private static final MuseLog logger = Logger.getLogger(NotificationSettingsReactModule.class);
    private static final String NOTIFICATION_SETTINGS_MODULE_NAME = "NotificationSettings";

    private final PushNotificationSetting pushNotificationSetting;
    private final Gson gson;

    public NotificationSettingsReactModule(ReactApplicationContext reactContext,
                                           PushNotificationSetting pushNotificationSetting) {
        super(reactContext);
        this.pushNotificationSetting = pushNotificationSetting;
        this.gson = new GsonBuilder().create();
    }

    /**
     * Passes a changed "enable all" Push Notification setting on to the Pinpoint endpoint.
     *
     * @param setting New value for Push Notification setting.
     */
    @ReactMethod
    public void updateEnableAllNotificationSetting(String setting) {
        // Only the endpoint is updated here. The locally stored AllNotifications value is
        // unchanged, so loadSettings can still return the earlier value.
        PinpointEndpointManager.getInstance().updateEnableAllNotificationSetting(setting);
    }

    /**
     * Return Push Notification setting.
     */
    @ReactMethod
    public void loadSettings(Promise p) {
        // The model is rebuilt from storage on every call, so the JSON reflects the latest saved
        // values. Its field names follow PushNotificationSettingModel.
        p.resolve(gson.toJson(getPushNotificationSettings()));
    }

    private PushNotificationSettingModel getPushNotificationSettings() {
        final PushNotificationSettingModel.PushNotificationSettingModelBuilder builder =
                PushNotificationSettingModel.builder();
        builder.allNotification(pushNotificationSetting.loadSetting(NotificationType.AllNotifications));
        builder.newClipsNotification(pushNotificationSetting.loadSetting(NotificationType.NewClips));
        builder.newFollowersNotification(pushNotificationSetting.loadSetting(NotificationType.NewFollowers));
        return builder.build();
    }

    @ReactMethod
    public void updateNotificationSetting(String setting, String val, Promise p) {
        // setting must not be null, because a switch on a null String throws NullPointerException
        // before any case is tested.
        switch (setting) {
            case "ClipsNotification":
                updateClipNotifications(val);
                p.resolve(null);
                break;
            case "FollowersNotification":
                updateFollowerNotifications(val);
                p.resolve(null);
                break;
            // Any key other than the two specific ones, including a misspelling, falls through to
            // updating every type. For example, "Clips" instead of "ClipsNotification" sets all
            // three stored values to val.
            case "All":
            default:
                // Unlike the two specific branches, this path resolves the promise inside
                // updateAllNotifications rather than here.
                updateAllNotifications(val, p);
                break;
        }
    }

    private void updateClipNotifications(String val) {
        // Storage is updated before the endpoint, and only NewClips changes; the stored
        // all-notifications value keeps its earlier setting.
        pushNotificationSetting.updateNotificationSettings(
                ImmutableMap.of(NotificationType.NewClips, val));
        PinpointEndpointManager.getInstance().updateNotificationSettings(
                ImmutableMap.of(NotificationType.NewClips, val));

        logger.i(String.format("Updated %s notification setting to %s.",
                NotificationType.NewClips.getNotificationSetting(), val));
    }

    private void updateFollowerNotifications(String val) {
        pushNotificationSetting.updateNotificationSettings(
                ImmutableMap.of(NotificationType.NewFollowers, val));
        PinpointEndpointManager.getInstance().updateNotificationSettings(
                ImmutableMap.of(NotificationType.NewFollowers, val));

        logger.i(String.format("Updated %s notification setting to %s.",
                NotificationType.NewFollowers.getNotificationSetting(), val));
    }

    private void updateAllNotifications(String val, Promise p) {
        // Three distinct keys store the all flag and both specific types, so a later loadSettings
        // returns val for each of them.
        pushNotificationSetting.updateNotificationSettings(
                ImmutableMap.of(
                        NotificationType.AllNotifications, val,
                        NotificationType.NewFollowers, val,
                        NotificationType.NewClips, val));

        // The endpoint receives only the two specific types in this map; the all flag is sent to
        // it separately by the next call.
        PinpointEndpointManager.getInstance().updateNotificationSettings(
                ImmutableMap.of(
                        NotificationType.NewClips, val,
                        NotificationType.NewFollowers, val));

        PinpointEndpointManager.getInstance().updateEnableAllNotificationSetting(val);

        logger.i(String.format("Updated all notification settings to %s.", val));
        // resolve is reached only after all four update calls have returned.
        p.resolve(null);
    }

    @Override
    public String getName() {
        return NOTIFICATION_SETTINGS_MODULE_NAME;
    }
}
