package com.amazon.muse.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.muse.MainActivity;
import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.overlay.OverlayIconSize;
import com.amazon.muse.overlay.OverlayService;
import com.amazon.muse.utils.RNBundleUpdate;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * <p> Access to the Overlay(toolbar) related user settings
 */
public class OverlaySettings {

    /**
     * These key strings are what is stored on the device, so renaming any of them makes earlier
     * saved values unreadable and brings back the defaults.
     */
    private static final String PREF_KEY_MUSE_IN_FOREGROUND = "isMuseInForeground";
    private static final String PREF_KEY_OVERLAY_IN_FOREGROUND = "isOverlayInForeground";
    public static final String PREF_KEY_OVERLAY_ICON_SIZE = "com.amazon.muse.client.settings.Overlay.IconSize";
    public static final String PREF_KEY_OVERLAY_ICON_TRANSPARENCY = "com.amazon.muse.client.settings.Overlay.IconTransparency";
    public static final String PREF_KEY_OVERLAY_ENABLED_PACKAGES = "com.amazon.muse.client.settings.Overlay.enabledPackages";
    public static final String PREF_KEY_OVERLAY_FUTURE_GAMES_ENABLED = "com.amazon.muse.client.settings.Overlay.futureGamesEnabled";
    public static final String PREF_KEY_OVERLAY_POSITION_X_PREFIX = "com.amazon.muse.client.settings.Overlay.IconPositionX.";
    public static final String PREF_KEY_OVERLAY_POSITION_Y_PREFIX = "com.amazon.muse.client.settings.Overlay.IconPositionY.";
    public static final String PREF_KEY_OVERLAY_CAMERA_POSITION_X_PREFIX = "com.amazon.muse.client.settings.Overlay.CameraPositionX.";
    private static final String PREF_KEY_OVERLAY_CAMERA_POSITION_Y_PREFIX = "com.amazon.muse.client.settings.Overlay.CameraPositionY.";
    private static final String START_FTUE_BUBBLE = "com.amazon.muse.client.settings.Overlay.StartFtueBubble";
    private static final String END_FTUE_BUBBLE = "com.amazon.muse.client.settings.Overlay.EndFtueBubble";
    private static final String ICON_DISABLED = "com.amazon.muse.client.settings.Overlay.iconDisabled";
    /**
     * The full key is this prefix plus the package name, e.g. "AppPermissionDenied" +
     * "com.example.game", one flag per app.
     */
    private static final String APP_PERMISSION_DENIED_PREFIX = "AppPermissionDenied";

    // Listeners notified of overlay setting changes, shared across all instances.
    private static final Set<OverlaySettingsChangeListener> listeners = Collections.synchronizedSet(new HashSet<>());

    private static final MuseLog logger = Logger.getLogger(OverlaySettings.class);
    /**
     * Listeners sit in a static set, so each one stays reachable until
     * removeSettingsChangeListener is called.
     */
    private UserPreferences mUserPreferences;

    public boolean showPermissionMenu = true;
    private Context mContext;

    public OverlaySettings(Context context, final UserPreferences userPreferences) {
        mContext = context;
        mUserPreferences = userPreferences;
    }

    /**
     * With both permissions granted this is true even when no packages are enabled, because future
     * games default to enabled.
     */
    public boolean isEnabled() {
        Set<String> enabledPackages = getOverlayEnabledPackages();
        return hasPermissions() && (isFutureGamesEnabled() || (enabledPackages != null && !enabledPackages.isEmpty()));
    }

    /**
     * Reads only the enabled package list and ignores the future-games flag and permissions; a
     * null or missing list gives false.
     */
    public boolean shouldShowOverlay(String packageName) {
        Set<String> enabledPackages = getOverlayEnabledPackages();
        return enabledPackages != null && enabledPackages.contains(packageName);
    }

    public Set<String> getOverlayEnabledPackages() {
        return mUserPreferences.getStringSet(
                OverlaySettings.PREF_KEY_OVERLAY_ENABLED_PACKAGES, null);
    }

    /**
     * Register an overlay for given packages. This adds the packageNames to an overall big list of
     * apps in which the overlay should be active
     *
     * @param packageNames a set of package names for which the overlay should be activated
     */
    public void enableOverlayOnPackages(Set<String> packageNames) {
        // A null or empty argument leaves the stored list untouched. Packages are only ever added
        // here, never removed.
        if (packageNames != null && packageNames.size() > 0) {
            Set<String> enabledPackages = this.getOverlayEnabledPackages();
            if (enabledPackages == null) {
                enabledPackages = new HashSet<>();
            }
            // A copy: SharedPreferences keeps no change made to the Set it returned.
            enabledPackages = new HashSet<>(enabledPackages);
            enabledPackages.addAll(packageNames);
            mUserPreferences.setStringSet(
                    OverlaySettings.PREF_KEY_OVERLAY_ENABLED_PACKAGES, enabledPackages);
        }
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isFutureGamesEnabled() {
        return mUserPreferences.getBoolean(OverlaySettings.PREF_KEY_OVERLAY_FUTURE_GAMES_ENABLED, true);
    }

    // function to set whether muse app is in the foreground
    public void setMuseInForeground(boolean inForeground) {
        // The foreground flags are committed right away (third argument true), while icon size and
        // transparency are not.
        mUserPreferences.setBoolean(PREF_KEY_MUSE_IN_FOREGROUND, inForeground, true);
    }

    // function to check whether muse app is in the foreground
    public boolean isMuseInForeground() {
        return mUserPreferences.getBoolean(PREF_KEY_MUSE_IN_FOREGROUND, false);
    }

    // function to set whether the overlay is in the foreground
    public void setOverlayInForeground(boolean inForeground) {
        mUserPreferences.setBoolean(PREF_KEY_OVERLAY_IN_FOREGROUND, inForeground, true);
    }

    // function to check whether the overlay is in the foreground
    public boolean isOverlayInForeground() {
        return mUserPreferences.getBoolean(PREF_KEY_OVERLAY_IN_FOREGROUND, false);
    }

    /**
     * <p> API to set the overlay icon size
     *
     * @param size OverlayIconSize object
     */
    public void setIconSize(final OverlayIconSize size) {
        // Set the preference setting
        mUserPreferences.setString(OverlaySettings.PREF_KEY_OVERLAY_ICON_SIZE, size.name(), false);

        // Notify the listeners of changes
        synchronized (listeners) {
            // Callbacks run while the listener lock is held. Adding or removing a listener from
            // inside a callback changes the HashSet during iteration and throws
            // ConcurrentModificationException.
            for (OverlaySettingsChangeListener listener : listeners) {
                listener.onIconSizeChanged(size);
            }
        }
    }

    /**
     * <p>  API to indicate the overlay error has been resolved.
     * Notifies the listeners.
     */
    public void setErrorResolved() {
        // Notify the listeners
        synchronized (listeners) {
            for (OverlaySettingsChangeListener listener : listeners) {
                listener.onErrorResolved();
            }
        }
    }

    /**
     * <p> API to read the overlay icon size setting
     */
    public OverlayIconSize getIconSize() {
        // The stored name must match an OverlayIconSize constant; otherwise valueOf throws
        // IllegalArgumentException. The configured default must match one too.
        String iconSizeString = mUserPreferences.getString(
                OverlaySettings.PREF_KEY_OVERLAY_ICON_SIZE,
                ClientConfig.getInstance().getString(ClientConfigEnum.DEFAULT_OVERLAY_SIZE));
        return OverlayIconSize.valueOf(iconSizeString);
    }

    /**
     * <p> API to set the overlay icon transparency
     *
     * @param transparency transparency value
     */
    public void setIconTransparency(float transparency) {
        // Set the preference setting
        mUserPreferences.setFloat(PREF_KEY_OVERLAY_ICON_TRANSPARENCY, transparency, false);

        // Notify the listeners of changes
        synchronized (listeners) {
            for (OverlaySettingsChangeListener listener : listeners) {
                listener.onIconTransparencyChanged(transparency);
            }
        }
    }

    /**
     * <p> API to read the overlay icon transparency setting
     */
    public float getIconTransparency() {
        float defaultTransparency = ClientConfig.getInstance().getFloat(ClientConfigEnum.DEFAULT_OVERLAY_TRANSPARENCY);
        return mUserPreferences.getFloat(PREF_KEY_OVERLAY_ICON_TRANSPARENCY, defaultTransparency);
    }

    /**
     * <p> API to get the overlay icon position setting
     */
    public OverlayPosition getIconPosition(String packageName, int defaultX, int defaultY) {
        // Every call returns the same shared ICON object. A later call for another package
        // overwrites the values an earlier caller still holds, so copy the ints if they must
        // persist.
        OverlayPosition pos = OverlayPosition.ICON;
        pos.setXVal(mUserPreferences.getInt(
                OverlaySettings.PREF_KEY_OVERLAY_POSITION_X_PREFIX + packageName, defaultX));

        pos.setYVal(mUserPreferences.getInt(
                OverlaySettings.PREF_KEY_OVERLAY_POSITION_Y_PREFIX + packageName, defaultY));

        return pos;
    }

    /**
     * <p> API to set the overlay icon position setting
     */
    public void setIconPosition(String packageName, int posX, int posY) {
        // Positions are stored per package under prefix + packageName, with X and Y as two
        // separate committed writes.
        mUserPreferences.setInt(
                OverlaySettings.PREF_KEY_OVERLAY_POSITION_X_PREFIX + packageName, posX, true);
        mUserPreferences.setInt(
                OverlaySettings.PREF_KEY_OVERLAY_POSITION_Y_PREFIX + packageName, posY, true);
    }

    /**
     * <p> API to get the overlay camera position setting
     */
    public OverlayPosition getCameraPosition(String packageName, int defaultX, int defaultY) {
        // Same shared-object rule as getIconPosition: every call returns the one CAMERA instance.
        OverlayPosition pos = OverlayPosition.CAMERA;
        pos.setXVal(mUserPreferences.getInt(
                OverlaySettings.PREF_KEY_OVERLAY_CAMERA_POSITION_X_PREFIX + packageName, defaultX));

        pos.setYVal(mUserPreferences.getInt(
                OverlaySettings.PREF_KEY_OVERLAY_CAMERA_POSITION_Y_PREFIX + packageName, defaultY));

        return pos;
    }

    /**
     * <p> API to set the overlay camera position setting
     */
    public void setCameraPosition(String packageName, int posX, int posY) {
        mUserPreferences.setInt(
                OverlaySettings.PREF_KEY_OVERLAY_CAMERA_POSITION_X_PREFIX + packageName, posX, true);
        mUserPreferences.setInt(
                OverlaySettings.PREF_KEY_OVERLAY_CAMERA_POSITION_Y_PREFIX + packageName, posY, true);
    }

    /**
     * <p> Method to check whether the start bubble should be shown
     */
    public boolean startFtueBubble() {
        return mUserPreferences.getBoolean(OverlaySettings.START_FTUE_BUBBLE, false);
    }

    /**
     * <p> Method to set whether the start bubble should be shown
     */
    public void setStartFtueBubble(boolean displayFtue) {
        mUserPreferences.setBoolean(OverlaySettings.START_FTUE_BUBBLE, displayFtue);
    }

    /**
     * <p> Method to check whether the exit bubble should be shown
     */
    public boolean endFtueBubble() {
        return mUserPreferences.getBoolean(OverlaySettings.END_FTUE_BUBBLE, false);
    }

    /**
     * <p> Method to set whether the exit bubble should be shown
     */
    public void setEndFtueBubble(boolean displayFtue) {
        mUserPreferences.setBoolean(OverlaySettings.END_FTUE_BUBBLE, displayFtue);
    }

    /**
     * <p> Method check if we need to disable overlay icon.
     */
    public boolean isIconDisabled() {
        return mUserPreferences.getBoolean(OverlaySettings.ICON_DISABLED, false);
    }

    /**
     * <p> Method to set whether to disable overlay icon for this user.
     */
    public void setIconDisabled(boolean iconDisabled) {
        mUserPreferences.setBoolean(OverlaySettings.ICON_DISABLED, iconDisabled);
    }

    public boolean isPermissionDenied(String packageName) {
        return mUserPreferences.getBoolean(APP_PERMISSION_DENIED_PREFIX + packageName, false);
    }

    public void setPermissionDenied(String packageName, boolean isDenied) {
        mUserPreferences.setBoolean(APP_PERMISSION_DENIED_PREFIX + packageName, isDenied);
    }

    /**
     * <p> Send a permission-changed event as a local broadcast.
     */
    public void onOverlayPermissionsChanged() {
        // Receivers must match the action "OVERLAY_EVENT" and the "message" extra exactly. The
        // broadcast goes only to receivers in this process.
        Intent permissionsChangeIntent = new Intent("OVERLAY_EVENT");
        permissionsChangeIntent.putExtra("message", "OVERLAY_PERMISSION_CHANGED");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(permissionsChangeIntent);
    }

    /**
     * Registers a listener for overlay setting changes.
     */
    public void addSettingsChangeListener(final OverlaySettingsChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeSettingsChangeListener(final OverlaySettingsChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public boolean hasPermissions() {
        return hasScreenDrawingPermission() && hasAppUsageStatsPermission();
    }

    /**
     * Below M, drawing over other apps is granted at install time, so it is reported as granted.
     */
    public boolean hasScreenDrawingPermission() {
        boolean hasDrawingPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasDrawingPermission = Settings.canDrawOverlays(mContext);
        }

        return hasDrawingPermission;
    }

    public void askForScreenDrawingPermission(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Request code 1001 must stay equal to the value finishActivityOnSuccess checks for
            // the drawing permission.
            activity.startActivityForResult(
                    new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName())
                    ), 1001);

            // Set up a polling timer with timeout to restart the main activity on success.
            finishActivityOnSuccess(activity, 1001);
        }
    }

    private void finishActivityOnSuccess(Activity activity, int requestCode) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        Handler handler = new Handler();
        long timeoutDuration = ClientConfig.getInstance().getLong(ClientConfigEnum.MAX_PERMISSION_POLLING_DURATION);
        // Example: with a 10000 ms timeout and 400 ms polls, about 25 checks happen before the
        // timeout is logged.
        long startTime = System.currentTimeMillis();
        handler.postDelayed(new Runnable() {

            private void restartMainActivity() {
                // Disable bundle updates before bringing the main activity back
                RNBundleUpdate.toggleBundleUpdate(false);
                // NEW_TASK is needed because mContext may not be an Activity. CLEAR_TOP with
                // SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
                Intent intent = new Intent(mContext, MainActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            }

            @Override
            public void run() {
                // Only request codes 1001 and 1002 can succeed; any other code keeps polling until
                // the timeout.
                if ((requestCode == 1001 && hasScreenDrawingPermission() ) ||
                        requestCode == 1002 && hasAppUsageStatsPermission() )
                {
                    restartMainActivity();
                } else {
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed < timeoutDuration) {
                        // Polling goes on only while the permission is missing and the timeout has
                        // not passed. On timeout it only logs a metric and never restarts the
                        // activity.
                        handler.postDelayed( this, 400);
                    }
                    else {
                        Metric metric = new Metric(MetricNS.PERMISSIONS, MetricResult.ERROR, "PermissionPollingTimedOut");
                        logger.w("Polling for permission " + requestCode + " has timed out", metric);
                    }
                }
            }
        }, 400);
    }

    public boolean hasAppUsageStatsPermission() {

        AppOpsManager appOps;
        appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);

        boolean hasPermission = true;
        // Below LOLLIPOP, or without an AppOps service, the check is skipped and the permission
        // counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && appOps != null) {

            // checkOpNoThrow returns a mode code instead of throwing on an unknown op.
            int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    Process.myUid(), mContext.getPackageName());
            if (mode == AppOpsManager.MODE_DEFAULT) {
                // With the default mode, fall back to the PACKAGE_USAGE_STATS permission check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hasPermission = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
                }
                else {
                    // On versions below M, the default mode counts as not granted.
                    hasPermission = false;
                }
            } else {
                // Any explicit mode other than MODE_ALLOWED, such as ignored or errored, counts as
                // denied.
                hasPermission = mode == AppOpsManager.MODE_ALLOWED;
            }
        }
        return hasPermission;
    }

    public void askForAppUsageStatsPermission(Activity activity) {

        int sdk_version = Build.VERSION.SDK_INT;
        // Below LOLLIPOP_MR1 no settings screen opens and no polling starts.
        if (sdk_version >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            Intent intent = null;
            // Only above P is the package URI attached. Earlier versions open the general
            // usage-access list.
            if (sdk_version > Build.VERSION_CODES.P) {
                intent = new Intent(
                        Settings.ACTION_USAGE_ACCESS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName())
                );

            }
            else {
                intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            }

            // Request code 1002 must stay equal to the value finishActivityOnSuccess checks for
            // usage stats.
            activity.startActivityForResult(intent, 1002);

            // Set up a polling timer with timeout to restart the main activity on success.
            finishActivityOnSuccess(activity, 1002);
        }
    }



    public void  startService(){
        Intent serviceIntent = new Intent(mContext , OverlayService.class);
        mContext.startService(serviceIntent);
    }


    /**
     * Callbacks for overlay setting changes.
     */
    public static interface OverlaySettingsChangeListener {

        /**
         * <p> Callback to notify the listener that the Overlay Icon size setting has changed
         *
         * @param size overlay icon size
         */
        void onIconSizeChanged(final OverlayIconSize size);

        /**
         * <p> Callback to notify the listener that the Overlay Icon transparency setting has changed
         *
         * @param transparency transparency value
         */
        void onIconTransparencyChanged(final float transparency);

        void onErrorResolved();
    }

    /**
     * The private constructor means ICON and CAMERA are the only two instances, and both are
     * mutable and shared.
     */
    public static class OverlayPosition {

        public static final OverlayPosition ICON = new OverlayPosition();
        public static final OverlayPosition CAMERA = new OverlayPosition();

        int xVal;
        int yVal;

        private OverlayPosition() {}

        public int getXVal() {
            return xVal;
        }

        public int getYVal() {
            return yVal;
        }

        public void setXVal(int xVal) {
            this.xVal = xVal;
        }

        public void setYVal(int yVal) {
            this.yVal = yVal;
        }
    }
}
