/*
 * Bridges overlay, capture and permission settings between JavaScript and native code. Reads go
 * through getOverlaySettings, which builds a snapshot from the two injected settings objects. Each
 * save method compares the incoming strings or numbers against that snapshot and writes only the
 * fields that differ. Permission flows are asynchronous: each ask method either answers at once
 * with an event or starts a system request. The outcome of a system request arrives later through
 * the activity-result listener or the MotionCaptureSetting callbacks, and is pushed to JavaScript
 * with sendEvent.
 */
package com.amazon.muse.react.modules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Pair;

import com.amazon.muse.gamerecall.AudioSetting;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.VideoQuality;
import com.amazon.muse.gamerecall.db.MuseDatabase;
import com.amazon.muse.gamerecall.db.model.AppOverlayStatus;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.overlay.OverlayIconSize;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.settings.OverlaySettingsModel;
import com.amazon.muse.settings.PermissionsResult;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the setting listener so that MotionCaptureSetting can push capture-permission,
 * overlay-icon and microphone changes back out as JavaScript events.
 */
public class OverlaySettingsReactModule extends EventDrivenReactContextBaseJavaModule
        implements MotionCaptureSetting.MotionCaptureSettingListener {

    private static final MuseLog logger = Logger.getLogger(OverlaySettingsReactModule.class);
    /**
     * Constants used for native event names.
     */
    private static final String ON_SCREEN_DRAWING_HAS_PERMISSIONS = "muse.screenDrawing.hasPermissions";
    private static final String ON_APP_USAGE_STATS_HAS_PERMISSIONS = "muse.appUsageStats.hasPermissions";
    private static final String ON_MICROPHONE_HAS_PERMISSIONS = "muse.microphone.hasPermissions";
    private static final String ON_MOTION_CAPTURE_HAS_PERMISSIONS = "muse.motionCapture.hasPermissions";
    private static final String ON_OVERLAY_ICON_DISABLED = "muse.overlaySettings.iconDisabled";
    /**
     * Keys used inside event payloads and the per-app JSON. HAS_PERMISSIONS_KEY carries a boolean
     * in most events but an audio setting name string when sent from onMicEnabled.
     */
    private static final String PACKAGE_NAME_KEY = "name";
    private static final String HAS_PERMISSIONS_KEY = "hasPermissions";
    private static final String OVERLAY_ICON_DISABLED_KEY = "iconDisabled";
    private static final String OVERLAY_SETTINGS_MODULE_NAME = "OverlaySettings";
    private final MotionCaptureSetting motionCaptureSetting;
    private final OverlaySettings overlaySettings;
    /**
     * Serializes the settings model for fetch; it is built with no custom options.
     */
    private final Gson gson;

    /**
     * The callback to call after requesting permissions (e.g. Display over other apps)
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        // Receives every activity result delivered to the React context, so it filters by request
        // code and ignores any other code. The 1001 and 1002 branches ignore resultCode and
        // re-query OverlaySettings for the actual permission state before reporting it.
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Created up front but sent only from one of the three matched branches; an unmatched
            // request code sends nothing.
            final WritableMap params = Arguments.createMap();
            if (requestCode == 1001) {
                if (overlaySettings.hasScreenDrawingPermission()) {
                    logger.i("Screen Drawing Permission granted.",
                            new Metric(MetricNS.PERMISSIONS, MetricResult.SUCCESS, "PermissionScreenDrawing."
                                    + PermissionsResult.PERMISSION_ENABLED.name()));
                    params.putBoolean(HAS_PERMISSIONS_KEY, true);
                } else {
                    logger.w("Screen Drawing Permission denied.",
                            new Metric(MetricNS.PERMISSIONS, MetricResult.ERROR, "PermissionScreenDrawing."
                                    + PermissionsResult.PERMISSION_DENIED.name()));
                    params.putBoolean(HAS_PERMISSIONS_KEY, false);
                }
                sendEvent(ON_SCREEN_DRAWING_HAS_PERMISSIONS, params);
            } else if (requestCode == 1002) {
                if (overlaySettings.hasAppUsageStatsPermission()) {
                    logger.i("App Usage Stats Permission granted.",
                            new Metric(MetricNS.PERMISSIONS, MetricResult.SUCCESS, "PermissionAppUsageStats."
                                    + PermissionsResult.PERMISSION_ENABLED.name()));
                    params.putBoolean(HAS_PERMISSIONS_KEY, true);
                } else {
                    logger.w("App Usage Stats Permission denied.",
                            new Metric(MetricNS.PERMISSIONS, MetricResult.ERROR, "PermissionAppUsageStats."
                                    + PermissionsResult.PERMISSION_DENIED.name()));
                    params.putBoolean(HAS_PERMISSIONS_KEY, false);
                }
                sendEvent(ON_APP_USAGE_STATS_HAS_PERMISSIONS, params);
            } else if (requestCode == 2001) {
                // This branch uses resultCode alone: it reports true only when resultCode equals 0
                // and false for any other value.
                params.putBoolean(HAS_PERMISSIONS_KEY,
                        resultCode == 0);
                sendEvent(ON_MICROPHONE_HAS_PERMISSIONS, params);
            }
        }
    };

    public OverlaySettingsReactModule(ReactApplicationContext reactContext,
                                      OverlaySettings overlaySettings,
                                      MotionCaptureSetting motionCaptureSetting) {
        super(reactContext);
        this.overlaySettings = overlaySettings;
        this.motionCaptureSetting = motionCaptureSetting;
        // Registers for setting callbacks; onScreenCaptureResult, onOverlayDisabled and
        // onMicEnabled below forward them to JavaScript as events.
        this.motionCaptureSetting.addSettingsChangeListener(this);
        gson = new GsonBuilder().create();
        // Adds the result listener to the context so that permission screens opened by the ask
        // methods report back through onActivityResult.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return OVERLAY_SETTINGS_MODULE_NAME;
    }

    @Override
    protected Pair<BroadcastReceiver, IntentFilter> createBroadcastReceiver() {
        // Supplies a receiver whose onReceive does nothing and an IntentFilter with no actions,
        // meeting the base class contract without handling any broadcast.
        return Pair.create(
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                        }
                    }, new IntentFilter());
    }

    @Override
    protected MetricNS getMetricNamespace() {
        return  MetricNS.OVERLAY;
    }

    @Override
    public void onScreenCaptureResult(int resultCode, Intent data) {
        final WritableMap params = Arguments.createMap();
        // Reports granted only when the capture request ended with Activity.RESULT_OK; every other
        // code is sent as false.
        params.putBoolean(HAS_PERMISSIONS_KEY, resultCode == Activity.RESULT_OK);
        sendEvent(ON_MOTION_CAPTURE_HAS_PERMISSIONS, params);
    }

    @Override
    public void onOverlayDisabled(boolean disabled) {
        final WritableMap params = Arguments.createMap();
        params.putBoolean(OVERLAY_ICON_DISABLED_KEY, disabled);
        sendEvent(ON_OVERLAY_ICON_DISABLED, params);
    }

    @Override
    public void onMicEnabled(AudioSetting audioSetting) {
        final WritableMap params = Arguments.createMap();
        // Sends the enum constant name as a string under the same key and event that the 2001
        // activity-result branch fills with a boolean, so JavaScript listeners must accept both
        // types.
        params.putString(HAS_PERMISSIONS_KEY, audioSetting.name());
        sendEvent(ON_MICROPHONE_HAS_PERMISSIONS, params);
    }

    public OverlaySettingsModel getOverlaySettings() {
        // Builds a fresh snapshot on every call with nothing cached, so each save compares against
        // the currently stored values. Video quality is derived from the stored height through
        // VideoQuality.fromHeight, so it reflects whatever height saveVideoQuality last wrote.
        OverlaySettingsModel.OverlaySettingsModelBuilder builder = OverlaySettingsModel.builder();
        builder.camera(motionCaptureSetting.isFrontCameraEnabled());
        builder.mic(motionCaptureSetting.getAudioSetting());
        builder.captureMode(motionCaptureSetting.getMode());
        builder.iconSize(overlaySettings.getIconSize());
        builder.iconTransparency(overlaySettings.getIconTransparency());
        builder.recallDuration(motionCaptureSetting.getDuration());
        builder.videoQuality(VideoQuality.fromHeight(motionCaptureSetting.getHeight()));
        builder.recordingPermissions(motionCaptureSetting.hasPermissions());
        return builder.build();
    }

    /**
     * React Functions
     */

    /**
     * Fetch the overlay settings.
     *
     * @param promise string that represents the fetched overlay settings values
     */

    @ReactMethod
    public void fetch(Promise promise) {
        // Resolves with a JSON string rather than a map, so JavaScript must parse the result.
        promise.resolve(gson.toJson(getOverlaySettings()));
    }

    /**
     * Save the overlay settings.
     *
     * @param overlayPreferences snake case string
     */
    @ReactMethod
    public void saveRecording(String overlayPreferences, boolean isCameraEnabled, Promise promise) {
        // The snapshot is taken before any write, so each field is compared with its prior value
        // and only the changed settings are written and logged.
        OverlaySettingsModel overlaySettingsModel = getOverlaySettings();
        if (overlaySettingsModel.isCamera() != isCameraEnabled) {
            // The OverlayCameraDisabled metric is emitted only when switching from enabled to
            // disabled; enabling is logged without a metric.
            if (overlaySettingsModel.isCamera()) {
                logger.i("Front camera disabled", new Metric(MetricNS.OVERLAY_CAMERA, MetricResult.SUCCESS,
                        "OverlayCameraDisabled"));
            }
            logger.i("Updating camera toggle setting from: "
                    + overlaySettingsModel.isCamera() + ", to: " + isCameraEnabled);
            motionCaptureSetting.setFrontCameraEnabled(isCameraEnabled);
        }
        if (!overlaySettingsModel.getMic().name().equals(overlayPreferences)) {
            logger.i("Updating mic toggle setting from: "
                    + overlaySettingsModel.getMic() + ", to: " + overlayPreferences);
            // AudioSetting.valueOf throws IllegalArgumentException for a string that is not an
            // exact constant name. That happens after any camera change has already been written
            // and before the promise resolves.
            motionCaptureSetting.setAudioSetting(AudioSetting.valueOf(overlayPreferences));
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void saveCaptureMode(String captureModeString, int recallDuration, Promise promise) {
        OverlaySettingsModel overlaySettingsModel = getOverlaySettings();
        // The comparison is an exact, case-sensitive match against the enum name, so the string
        // must be a constant name for valueOf to accept it.
        if (!overlaySettingsModel.getCaptureMode().name().equals(captureModeString)) {
            logger.i("Updating CaptureMode setting from: "
                    + overlaySettingsModel.getCaptureMode() + ", to: " + captureModeString);
            motionCaptureSetting.setMode(CaptureMode.valueOf(captureModeString));
        }
        // Compares the durations as ints: for example, a stored 30 and an incoming 30 write
        // nothing, while 30 and 60 call setDuration(60).
        if (overlaySettingsModel.getRecallDuration() != recallDuration) {
            logger.i("Updating RecallDuration setting from: "
                    + overlaySettingsModel.getRecallDuration() + ", to: " + recallDuration);
            motionCaptureSetting.setDuration(recallDuration);
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void saveAudioSetting(String audioSettingString, Promise promise) {
        OverlaySettingsModel overlaySettingsModel = getOverlaySettings();
        if (!overlaySettingsModel.getMic().name().equals(audioSettingString)) {
            logger.i("Updating audio setting from: "
                    + overlaySettingsModel.getMic().name() + ", to: " + audioSettingString);
            motionCaptureSetting.setAudioSetting(AudioSetting.valueOf(audioSettingString));
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void saveVideoQuality(String videoQualityString, Promise promise) {
        OverlaySettingsModel overlaySettingsModel = getOverlaySettings();
        // Compares against the quality derived from the stored height, not a stored quality name.
        if (!overlaySettingsModel.getVideoQuality().name().equals(videoQualityString)) {
            logger.i("Updating VideoQuality setting from: "
                    + overlaySettingsModel.getVideoQuality() + ", to: " + videoQualityString);
            VideoQuality videoQuality = VideoQuality.valueOf(videoQualityString);
            // A quality is persisted as two values, its height and its bitrate. Writing the height
            // is what changes the quality the next fetch derives.
            motionCaptureSetting.setHeight(videoQuality.getHeight());
            motionCaptureSetting.setBps(videoQuality.getBitrate());
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void saveIconDetails(String iconSizeString, float transparency, Promise promise) {
        OverlaySettingsModel overlaySettingsModel = getOverlaySettings();
        if (!overlaySettingsModel.getIconSize().name().equals(iconSizeString)) {
            logger.i("Updating IconSize setting from: "
                    + overlaySettingsModel.getIconSize() + ", to: " + iconSizeString);
            overlaySettings.setIconSize(OverlayIconSize.valueOf(iconSizeString));
        }
        // This is an exact float comparison, so any difference in value, however small, triggers a
        // write.
        if (overlaySettingsModel.getIconTransparency() != transparency) {
            logger.i("Updating IconTransparency from: "
                    + overlaySettingsModel.getIconTransparency() + ", to: " + transparency);
            overlaySettings.setIconTransparency(transparency);
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void askForRecordingPermissions() {
        logger.i("Ask for Recording Permission", new Metric( MetricNS.PERMISSIONS,
                MetricResult.ATTEMPT, "PermissionRecording"));
        // The outcome is not returned here; it arrives later through onScreenCaptureResult as the
        // motion-capture permission event.
        motionCaptureSetting.askForScreenRecordingPermission();
    }

    /**
     * Indicates that the user wants to allow/disallow overlay record capabilities.
     */
    @ReactMethod
    public void askForScreenDrawingPermission() {
        final WritableMap params = Arguments.createMap();
        logger.i("Ask for Screen Drawing Permission", new Metric( MetricNS.PERMISSIONS,
                MetricResult.ATTEMPT, "PermissionScreenDrawing"));
        Activity currentActivity = getCurrentActivity();
        // Without an activity no permission screen can be launched, so a false result is sent at
        // once and the flow ends.
        if (currentActivity == null) {
            params.putBoolean(HAS_PERMISSIONS_KEY, false);
            logger.e("Null current activity.", new Metric( MetricNS.PERMISSIONS,
                    MetricResult.ERROR_WTF, "PermissionScreenDrawing"));
            sendEvent(ON_SCREEN_DRAWING_HAS_PERMISSIONS, params);
            return;
        }
        // If permission is already granted, the method replies immediately without opening
        // settings. Otherwise no event is sent here, and the screen-drawing branch of
        // onActivityResult is what reports the result.
        if (overlaySettings.hasScreenDrawingPermission()) {
            logger.i("Screen Drawing Permission already enabled.",
                    new Metric( MetricNS.PERMISSIONS, MetricResult.SUCCESS, "PermissionScreenDrawing."
                            + PermissionsResult.PERMISSION_ALREADY_ENABLED.name()));
            params.putBoolean(HAS_PERMISSIONS_KEY, true);
            sendEvent(ON_SCREEN_DRAWING_HAS_PERMISSIONS, params);
        }
        else {
            overlaySettings.askForScreenDrawingPermission(currentActivity);
        }
    }

    @ReactMethod
    public void askForAppUsageStatsPermission() {
        final WritableMap params = Arguments.createMap();
        logger.i("Ask for App Usage Stats Permission", new Metric( MetricNS.PERMISSIONS,
                MetricResult.ATTEMPT, "PermissionAppUsageStats"));
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            logger.e("Null current activity.", new Metric( MetricNS.PERMISSIONS,
                    MetricResult.ERROR_WTF, "PermissionAppUsageStats"));
            params.putBoolean(HAS_PERMISSIONS_KEY, false);
            sendEvent(ON_APP_USAGE_STATS_HAS_PERMISSIONS, params);
            return;
        }
        if (overlaySettings.hasAppUsageStatsPermission()) {
            // When usage-stats permission is present and hasPermissions also returns true, the
            // service is started before the success event is sent.
            if (overlaySettings.hasPermissions()) {
                overlaySettings.startService();
            }
            logger.i("App Usage Stats Permission already enabled.",
                    new Metric( MetricNS.PERMISSIONS, MetricResult.SUCCESS, "PermissionAppUsageStats."
                            + PermissionsResult.PERMISSION_ALREADY_ENABLED.name()));
            params.putBoolean(HAS_PERMISSIONS_KEY, true);
            sendEvent(ON_APP_USAGE_STATS_HAS_PERMISSIONS, params);
        } else {
            overlaySettings.askForAppUsageStatsPermission(currentActivity);
        }
    }

    @ReactMethod
    public void setOverlayStateForApps(ReadableMap appStateMap, Promise promise) {
        // Any exception from the map conversion or from processing rejects the promise instead of
        // propagating to the bridge.
        try {
            Map<String, Object> map = appStateMap.toHashMap();
            motionCaptureSetting.processAppPermission(map);
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void askForAudioPermissions(Promise promise) {
        // getCurrentActivity may return null and is passed on as is. The promise resolves at once,
        // before the user answers, and the outcome comes back through the microphone permission
        // event.
        motionCaptureSetting.askForAudioRecordingPermission(getCurrentActivity());
        promise.resolve(null);
    }

    @ReactMethod
    public void openAppSettings() {
        // Opens this app's system details page. FLAG_ACTIVITY_NEW_TASK is required because the
        // start uses the application context rather than an activity, and FLAG_ACTIVITY_NO_HISTORY
        // drops the settings screen from the back stack once the user leaves it.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getReactApplicationContext().getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        getReactApplicationContext().startActivity(intent);
    }

    @ReactMethod
    public void getAppsWithOverlayState(Promise promise) {
        // Merges two sources: overlayState maps each key to a name value, and the database rows
        // give an enabled flag per package id. For example, the result is {"a.b": {"name": "B",
        // "enabled": true}}. Keys absent from the table default to false, and table rows whose id
        // is not a key in overlayState are left out.
        Map<String, String> overlayState = motionCaptureSetting.getAppOverlayState();
        List<AppOverlayStatus> overlayEnabledApps = MuseDatabase.get(getReactApplicationContext()).overlayStatusDao().selectAll();
        Map<String, Boolean> enabledByPackageId = new HashMap<>();
        
        for(AppOverlayStatus overlayApp : overlayEnabledApps) {
            // If the table holds duplicate package ids, the last row's flag wins.
            enabledByPackageId.put(overlayApp.getPackageId(), overlayApp.isEnabled());
        }
        JSONObject jsonObject = new JSONObject();
        for(Map.Entry<String, String> entry : overlayState.entrySet()) {
            JSONObject jObj = new JSONObject();
            // Each put has its own try, so a JSONException drops only that one field or entry; it
            // is logged and the loop continues.
            try {
                jObj.put(PACKAGE_NAME_KEY, entry.getValue());
            } catch (JSONException e) {
                final Metric metric = new Metric(MetricNS.OVERLAY, MetricResult.ERROR,
                        "AppsWithOverlayStateAppName", e);
                logger.w("Error while putting app name in JSON", e, metric);
            }
            try {
                jObj.put("enabled", enabledByPackageId.containsKey(entry.getKey())
                        ? enabledByPackageId.get(entry.getKey()) : false);
            } catch (JSONException e) {
                final Metric metric = new Metric(MetricNS.OVERLAY, MetricResult.ERROR,
                        "AppsWithOverlayStateOverlayEnabled", e);
                logger.w("Error while putting overlay enabled info in JSON", e, metric);
            }
            try {
                jsonObject.put(entry.getKey(), jObj);
            } catch (JSONException e) {
                final Metric metric = new Metric(MetricNS.OVERLAY, MetricResult.ERROR,
                        "AppsWithOverlayStatePackageName", e);
                logger.w("Error while putting package name of an app in JSON", e, metric);
            }
        }
        promise.resolve(jsonObject.toString());
    }

    @ReactMethod
    public void hasOverlayUsagePermissions(Promise promise) {
        promise.resolve(overlaySettings.hasPermissions());
    }

    @ReactMethod
    public void updatePermissionDenialStatus(String permissionKey, boolean status,
                                             Promise promise) {
        boolean prevState = overlaySettings.isPermissionDenied(permissionKey);
        overlaySettings.setPermissionDenied(permissionKey, status);
        // prevState is read before the write, so the promise resolves true only when the key was
        // already denied and is set to denied again. For example, prev true with status true gives
        // true, while prev false with status true gives false.
        promise.resolve(prevState && status);
    }


    @ReactMethod
    public void isEnabled(Promise promise) {
        promise.resolve(overlaySettings.isEnabled());
    }
}
