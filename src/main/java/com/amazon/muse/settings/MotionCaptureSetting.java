/*
 * Stores the motion-capture recording preferences in UserPreferences under fixed keys and falls
 * back to ClientConfig or AppConfigHelper defaults when a key is unset. Setters write the value
 * and then notify every listener in one static set, which all instances share. Screen-capture
 * permission runs in a set order: askForScreenRecordingPermission(Activity) starts the system
 * capture intent with request code 2003, the four-argument processPermissionsResult receives its
 * result, and after an OK result it may ask for audio with code 2001. Runtime permission answers
 * arrive through the String[]/int[] overload. Static fields keep the last OK capture result so
 * processStalePermissionResult can send it to listeners again later.
 */
package com.amazon.muse.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.gamerecall.AudioRecordingPermissionActivity;
import com.amazon.muse.gamerecall.AudioSetting;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.MotionCapturePermissionsActivity;
import com.amazon.muse.gamerecall.db.MuseDatabase;
import com.amazon.muse.gamerecall.db.model.AppOverlayStatus;
import com.amazon.muse.helpers.AppConfigHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.overlay.OverlayDialogActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Manager for Motion capture settings
 */
public class MotionCaptureSetting {
    private static final MuseLog LOG = Logger.getLogger(MotionCaptureSetting.class);

// Storage Key
//------------------------------------------------------------------------------------------------------

    private static final String PARTIALCAPTUREPKG = "com.amazon.muse.client.settings.Capture.partialRecordedPackages";
    /**
     * Mode and MIC hold enum constant names that are parsed back with valueOf, so a stored string
     * that is not a constant name makes getMode or getAudioSetting throw IllegalArgumentException.
     */
    private static final String CAPTURE_MODE = "com.amazon.muse.client.settings.Capture.Mode";
    private static final String BPS = "com.amazon.muse.client.settings.Capture.BPS";
    private static final String FPS = "com.amazon.muse.client.settings.Capture.FPS";
    private static final String HEIGHT = "com.amazon.muse.client.settings.Capture.Height";
    private static final String DURATION = "com.amazon.muse.client.settings.Capture.Duration";
    /**
     * Written only while the mode is VIDEO, so isVideoRecording can be true only when the mode is
     * still VIDEO as well.
     */
    private static final String CAPTURE_VIDEO_ENABLED = "com.amazon.muse.client.settings.Capture.Recording";
    private static final String CAPTURE_ENABLED = "com.amazon.muse.client.settings.Capture.Enabled";
    private static final String MIC = "com.amazon.muse.client.settings.Capture.Mic";
    private static final String CAMERA_ENABLED = "com.amazon.muse.client.settings.Capture.FrontCameraEnabled";
    /**
     * Holds the epoch milliseconds of the last micNotificationShown call and is read by
     * shouldShowMicNotification.
     */
    private static final String MIC_NOTIFICATION_SHOWN = "com.amazon.muse.client.settings.Capture.MicNotificationShown";

    /**
     * Evaluated once, when the class loads: Q and later default to GAME_AUDIO, and older releases
     * default to MIC.
     */
    @SuppressWarnings("deprecation")
    private static final String DEFAULT_AUDIO_SETTING = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? AudioSetting.GAME_AUDIO.name() : AudioSetting.MIC.name();
    /**
     * Static, so registration is shared by every instance. A synchronizedSet still needs its lock
     * held during iteration, which is why each notify loop synchronizes on it. Callbacks run while
     * that lock is held, so adding or removing a listener from inside a callback would change the
     * HashSet during its own iteration.
     */
    private static final Set<MotionCaptureSettingListener> listeners = Collections.synchronizedSet(new HashSet<>());

    //screen capture permission status
    private int mScreenCaptureResultCode;
    //Screen capture permission dialog callback intent.
    private Intent mScreenCaptureIntent;

    private Context mContext;
    private UserPreferences mUserPreferences;
    private OverlaySettings mOverlaySettings;

    /**
     * Only stores the collaborators. Permission checks use mContext, and the overlay-related
     * results go through mOverlaySettings.
     */
    public MotionCaptureSetting(Context context, UserPreferences userPreferences, OverlaySettings overlaySettings) {
        mContext = context;
        mUserPreferences = userPreferences;
        mOverlaySettings = overlaySettings;
    }

    //The screen capture permission status code.
    private static int permissionReturnCode = Integer.MIN_VALUE;

    //Screen capture permission dialog callback intent.
    private static Intent permissionResultIntent;

    /**
     * Snapshot of isPermissionAvailable taken when the permission activity is launched.
     * didPermissionsChange compares against it.
     */
    private boolean lastIsPermissionAvailable;

    /**
     * Returns Integer.MIN_VALUE until an OK screen-capture result arrives. It is static, so any
     * instance sees the last one.
     */
    public int getRecordingPermissionCode() {
        return permissionReturnCode;
    }

    public Intent getRecordingPermissionIntent() {
        return permissionResultIntent;
    }

    /**
     * Is recording of moments truly enabled? Both in settings AND with the needed "dangerous" permissions granted
     */
    public boolean isEnabled() {
        // Combines the stored flag with hasPermissions, which needs both the overlay permissions
        // and RECORD_AUDIO.
        return mUserPreferences.getBoolean(CAPTURE_ENABLED, false) && hasPermissions();
    }

    public CaptureMode getMode() {
        // The config default is parsed the same way as a stored value, so it must also be a
        // CaptureMode constant name.
        return CaptureMode.valueOf(mUserPreferences.getString(CAPTURE_MODE,
                ClientConfig.getInstance().getString(ClientConfigEnum.DEFAULT_RECORDING_MODE_NAME)));
    }

    public void setMode(CaptureMode mode) {
        mUserPreferences.setString(CAPTURE_MODE, mode.name(), false);
        synchronized (listeners) {
            for (MotionCaptureSettingListener listener : listeners) {
                listener.onCaptureModeUpdate(mode);
            }
        }
    }

    /**
     * Is the client in video mode, and is video recording enabled?
     */
    public boolean isVideoRecording() {
        return CaptureMode.VIDEO == getMode() && mUserPreferences.getBoolean(CAPTURE_VIDEO_ENABLED, false);
    }

    /**
     * Determine if the MicNotification should be shown. First time will show anyways, then every 7 days for Authed user, and every 24 hours for unAuthed user
     */
    public boolean shouldShowMicNotification() {
        long currentTimeStamp = new Date(System.currentTimeMillis()).getTime();

        // A default of 0 means the notification was never shown, so 0 plus the interval is below
        // the current time and the first call returns true.
        long lastMicNotificationShown = mUserPreferences.getLong(MIC_NOTIFICATION_SHOWN, 0);

        // Example: when shown at time T, an authenticated user sees true once now exceeds T +
        // 604800000 ms and an unauthenticated user once now exceeds T + 86400000 ms. At exactly
        // the boundary the strict comparison still gives false.
        return ClientConfig.getInstance().getIsAuthenticated() ? ((lastMicNotificationShown + TimeUnit.DAYS.toMillis(7)) < currentTimeStamp)
                : ((lastMicNotificationShown + TimeUnit.HOURS.toMillis(24)) < currentTimeStamp);
    }

    public void micNotificationShown() {
        long currentTimeStamp = new Date(System.currentTimeMillis()).getTime();

        mUserPreferences.setLong(MIC_NOTIFICATION_SHOWN, currentTimeStamp);
    }

    /**
     * Set video recording state. Also make sure the state indicates we're in the right mode.
     */
    public void setVideoRecording(boolean videoRecording) {
        // Only change state if in video mode
        if (CaptureMode.VIDEO == getMode()) {
            // Outside VIDEO mode the stored flag stays unchanged, but listeners are still told the
            // requested value.
            mUserPreferences.setBoolean(CAPTURE_VIDEO_ENABLED, videoRecording, false);
        }
        synchronized (listeners) {
            for (MotionCaptureSettingListener listener : listeners) {
                listener.onVideoRecordingEnabled(videoRecording);
            }
        }
    }

    /**
     * remove package when (re)capture resumes.
     */
    public void removePartialRecordedPackage(String packageName) {
        // Works on a copy so the set returned by UserPreferences is not changed in place, and
        // writes back only when the package was present.
        Set<String> packages = new HashSet<>(mUserPreferences.getStringSet(PARTIALCAPTUREPKG, new HashSet<>()));
        if (packages.contains(packageName)) {
            packages.remove(packageName);
            mUserPreferences.setStringSet(PARTIALCAPTUREPKG, packages);
        }
    }

    /**
     * Add partially recorded package to track.
     */
    public void addPartialRecordedPackage(final String packageName) {
        // A null default tells "never stored" apart from an existing set, which is copied before
        // the add.
        Set<String> packages = mUserPreferences.getStringSet(PARTIALCAPTUREPKG, null);
        if (packages != null) {
            packages = new HashSet<>(packages);
            packages.add(packageName);
            mUserPreferences.setStringSet(PARTIALCAPTUREPKG, packages);
        } else {
            // The double-brace form creates an anonymous HashSet subclass that holds the single
            // package name.
            mUserPreferences.setStringSet(PARTIALCAPTUREPKG, new HashSet<String>() {{
                add(packageName);
            }});
        }
    }

    /**
     * Check partial recorded supported.
     */
    public boolean isPartialRecordedPackage(String packageName) {
        // The null check covers a null return even though an empty set is passed as the default.
        Set<String> packages = mUserPreferences.getStringSet(PARTIALCAPTUREPKG, new HashSet<>());
        if (packages != null) {
            return packages.contains(packageName);
        }
        return false;
    }

    public AudioSetting getAudioSetting() {
        // Without RECORD_AUDIO this returns NO_AUDIO whatever is stored. The stored choice stays,
        // and it is returned again once permission is granted.
        if (!hasMicrophonePermission()) {
            return AudioSetting.NO_AUDIO;
        }
        return AudioSetting.valueOf(mUserPreferences.getString(MIC, DEFAULT_AUDIO_SETTING));
    }

    public void setAudioSetting(AudioSetting setting) {
        mUserPreferences.setString(MIC, setting.name(), false);
        synchronized (listeners) {
            for (MotionCaptureSettingListener listener : listeners) {
                listener.onMicEnabled(setting);
            }
        }
    }

    public boolean isFrontCameraEnabled() {
        // True only when the stored flag is set and CAMERA permission is currently granted, so
        // revoking the permission disables it without touching the preference.
        return mUserPreferences.getBoolean(CAMERA_ENABLED, false) && hasCameraPermission();
    }

    public void setFrontCameraEnabled(boolean enabled) {
        mUserPreferences.setBoolean(CAMERA_ENABLED, enabled, false);
        synchronized (listeners) {
            for (MotionCaptureSettingListener listener : listeners) {
                listener.onFrontCameraEnabled(enabled);
            }
        }
    }

    public int getFps() {
        // No setter exists for FPS in this class, so unless another writer sets the key, the
        // ClientConfig default applies.
        return mUserPreferences.getInt(FPS, ClientConfig.getInstance().getInt(ClientConfigEnum.DEFAULT_RECORDING_FPS));
    }

    public int getBps() {
        return mUserPreferences.getInt(BPS, ClientConfig.getInstance().getInt(ClientConfigEnum.DEFAULT_RECORDING_BPS));
    }

    public void setBps(int bps) {
        mUserPreferences.setInt(BPS, bps, false);
        synchronized (listeners) {
            for (MotionCaptureSettingListener listener : listeners) {
                listener.onBpsUpdate(bps);
            }
        }
    }

    public int getHeight() {
        return mUserPreferences.getInt(HEIGHT, ClientConfig.getInstance().getInt(ClientConfigEnum.DEFAULT_RECORDING_HEIGHT));
    }

    public void setHeight(int height) {
        mUserPreferences.setInt(HEIGHT, height, false);
        synchronized (listeners) {
            for (MotionCaptureSettingListener listener : listeners) {
                listener.onHeightUpdate(height);
            }

        }
    }

    public long getDuration() {
        // The default comes from AppConfigHelper rather than ClientConfig, unlike the other
        // numeric settings.
        return mUserPreferences.getLong(DURATION, AppConfigHelper.getDefaultRecallDuration());
    }

    public void setDuration(long duration) {
        mUserPreferences.setLong(DURATION, duration, false);
        synchronized (listeners) {
            for (MotionCaptureSettingListener listener : listeners) {
                listener.onDurationUpdate(duration);
            }
        }
    }

    /**
     * Add a listener for settings changes.
     */
    public void addSettingsChangeListener(MotionCaptureSettingListener listener) {
        // Holds the same lock as the notify loops, so a listener is added between notifications
        // and never during one.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a listener for settings changes.
     */
    public void removeSettingsChangeListener(MotionCaptureSettingListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Has necessary dangerous auto capture permissions needed (inc regular overlay permission)
     */
    public boolean hasPermissions() {
        return mOverlaySettings.hasPermissions() && hasMicrophonePermission();
    }

    public boolean hasMicrophonePermission() {
        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ask the user for microphone permission
     */
    public void askForMicrophonePermission(Activity activity) {
        String[] dangerousPermissions = {Manifest.permission.RECORD_AUDIO};
        // Request code 2001 is shared with askForAudioRecordingPermission.
        // processPermissionsResult uses it to tell the microphone answer apart from the
        // overlay-related ones.
        ActivityCompat.requestPermissions(activity, dangerousPermissions, 2001);
    }

    public void askForScreenRecordingPermission() {
        // The snapshot must be taken before the permission activity starts so that
        // didPermissionsChange can detect the change it causes.
        lastIsPermissionAvailable = isPermissionAvailable();
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that may not
        // be an Activity.
        mContext.startActivity(new Intent(mContext, MotionCapturePermissionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Ask user for record permission after screen capture permission is granted.
     *
     * @param activity    caller activity
     */
    public void askForAudioRecordingPermission(Activity activity) {
        // Uses 2001, the same code as the microphone request, so both results take the 2001 branch
        // of the permission-result handler.
        activity.startActivityForResult(new Intent(mContext, AudioRecordingPermissionActivity.class), 2001);
    }

    /**
     * Request for screen session resource, callback will be handled by processPermissionsResult()
     */
    public void askForScreenRecordingPermission(Activity activity) {
       // MediaProjection only exists from Lollipop on. Below it, and when the service is missing,
       // no request is made and no result ever arrives.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           MediaProjectionManager projectionManager = (MediaProjectionManager) activity.
                   getSystemService(Context.MEDIA_PROJECTION_SERVICE);
           if (projectionManager == null) {
               return;
           }

           Intent captureIntent = projectionManager.createScreenCaptureIntent();
           // Code 2003 is the only one the intent-based processPermissionsResult acts on.
           activity.startActivityForResult(captureIntent, 2003);
       }
    }

    /**
     * Process the results of the permissions being asked for
     */
    public boolean processPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as from an interrupted request, returns false with no state
        // changed.
        if (grantResults.length > 0) {
            boolean permissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // Only the first permission and its grant result are examined, even when several were
            // requested.
            String permission = permissions[0];
            boolean permissionDenied = false;
            // Any code other than 2001 is treated as an overlay-related permission. On a denial
            // without rationale, the alert depends on the denied flag stored by the earlier
            // result, because setPermissionDenied runs only after that check.
            if (2001 != requestCode) {
                if (!permissionGranted) {
                    mOverlaySettings.onOverlayPermissionsChanged();
                    boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    if (!shouldShowRationale) {
                        if (mOverlaySettings.isPermissionDenied(permission)) {
                            OverlayDialogActivity.showOverlayAlert(mContext, permission, OverlayDialogActivity.OverlayDialogType.PERMISSION_ERROR);
                        }
                        permissionDenied = true;
                    }
                }
                // A grant, or a denial that still allows a rationale, resets the stored denied
                // flag to false.
                mOverlaySettings.setPermissionDenied(permission, permissionDenied);
            } else if (permissionGranted) {
                // getAudioSetting rechecks the permission that was just granted, so any stored
                // value other than NO_AUDIO becomes MIC. For example, a stored GAME_AUDIO is
                // replaced by MIC here.
                if (!AudioSetting.NO_AUDIO.equals(getAudioSetting())) {
                    setAudioSetting(AudioSetting.MIC);
                }
            }
            return permissionGranted;
        }
        return false;
    }

    /*
      Process screen capture permission result.
    */
    public boolean processPermissionsResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LOG.i("Motion Capture Permission result" +
                "Request Code = " + requestCode +
                "result code = " + resultCode +
                "Intent = " + data);

        // Other request codes are ignored, and this overload returns false in every case.
        if (2003 == requestCode) {
            // The instance fields keep every result, including a cancel. RESULT_CANCELED is 0, so
            // isPermissionAvailable then stays false.
            mScreenCaptureResultCode = resultCode;
            mScreenCaptureIntent = data;
            mOverlaySettings.onOverlayPermissionsChanged();

            if (resultCode == Activity.RESULT_OK) {
                // The static copies change only on RESULT_OK, so a later cancel does not clear a
                // result granted earlier.
                permissionReturnCode = resultCode;
                permissionResultIntent = data;

                synchronized (listeners) {
                    for (MotionCaptureSettingListener listener : listeners) {
                        listener.onScreenCaptureResult(resultCode, data);
                    }
                }

                //Ask for permission only when video capture request is approved.
                if (!mOverlaySettings.endFtueBubble()) {
                    // The audio request follows an approved capture only when endFtueBubble
                    // returns false.
                    askForAudioRecordingPermission(activity);
                }
            }
        }

        return false;
    }

    /**
     * Sends the last OK result to every listener again. Before any OK result, listeners receive
     * Integer.MIN_VALUE and a null Intent.
     */
    public void processStalePermissionResult() {
        synchronized (listeners) {
            for (MotionCaptureSettingListener listener : listeners) {
                listener.onScreenCaptureResult(permissionReturnCode, permissionResultIntent);
            }
        }
    }

    public void sendOverlayDisabledEvent(boolean disabled) {
        synchronized (listeners) {
            for (MotionCaptureSettingListener listener : listeners) {
                listener.onOverlayDisabled(disabled);
            }
        }
    }

    /**
     * Overlay permissions granted and a screen capture result received.
     */
    public boolean isPermissionAvailable() {
        // The result code is 0 both before any result arrives and after a cancel, so only
        // RESULT_OK (-1) or another non-zero code counts.
        return mOverlaySettings.hasPermissions() && mScreenCaptureResultCode != 0;
    }

    public boolean didPermissionsChange() {
        // Notifies on a change in either direction. The snapshot is not updated here, so repeated
        // calls keep returning true until askForScreenRecordingPermission takes a new one.
        if (lastIsPermissionAvailable != isPermissionAvailable()) {
            synchronized (listeners) {
                for (MotionCaptureSettingListener listener : listeners) {
                    listener.onPermissionsChanged();
                }
            }
            return true;
        }
        return false;
    }

    public Map<String, String> getAppOverlayState() {
        Map<String, String> appNames = new HashMap<>();
        PackageManager pm = mContext.getPackageManager();

        // Flags 0 asks for basic PackageInfo only, which is enough for the package name and
        // applicationInfo.
        List<PackageInfo> packList = pm.getInstalledPackages(0);
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo packInfo = packList.get(i);
            // Only non-system apps
            if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // The map is keyed by package name and holds the user-visible label. Apps with
                // FLAG_SYSTEM are skipped.
                String appName = pm.getApplicationLabel(packInfo.applicationInfo).toString();
                appNames.put(packInfo.packageName, appName);
            }
        }
        return appNames;
    }

    /**
     * Every callback has an empty default, so a listener overrides only the events it needs.
     */
    public interface MotionCaptureSettingListener {
        default void onVideoRecordingEnabled(boolean videoRecording) {
        }

        default void onCaptureModeUpdate(CaptureMode mode) {
        }

        default void onBpsUpdate(int bps) {
        }

        default void onHeightUpdate(int height) {
        }

        default void onDurationUpdate(long duration) {
        }

        default void onMicEnabled(AudioSetting setting) {
        }

        default void onFrontCameraEnabled(boolean enabled) {
        }

        default void onScreenCaptureResult(int resultCode, Intent data) {
        }

        default void onOverlayDisabled(boolean enabled) {
        }

        default void onPermissionsChanged() {
        }
    }

    public void processAppPermission(Map<String, Object> appPermission) {
        List<AppOverlayStatus> appOverlayStatusList = new ArrayList<>();
        for (Map.Entry<String, Object> entry : appPermission.entrySet()) {
            // Each value must be a Map whose "enabled" entry is a Boolean. A value that is not a
            // Map throws ClassCastException before anything is written.
            Map<String, Object> permissionSetting = (Map) entry.getValue();

            AppOverlayStatus.AppOverlayStatusBuilder builder = AppOverlayStatus.builder();
            builder.packageId(entry.getKey());
            builder.enabled((Boolean) permissionSetting.get("enabled"));

            appOverlayStatusList.add(builder.build());
        }

        // All statuses are inserted in one call after the loop, so a bad entry earlier in the map
        // means none of them are stored.
        MuseDatabase.get(mContext).overlayStatusDao().insertAll(appOverlayStatusList);
    }
}
