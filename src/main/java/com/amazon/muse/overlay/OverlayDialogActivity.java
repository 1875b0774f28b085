/*
 * Shows one modal alert for the overlay, chosen by the serialized OverlayDialogType in the
 * launching intent. showOverlayAlert builds that intent from any Context, and onCreate reads it to
 * show either a disable-overlay confirmation or a permission prompt. Both dialogs are
 * non-cancelable and every button finishes the activity, so the activity lasts only as long as its
 * dialog.
 */
package com.amazon.muse.overlay;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;

import java.util.HashMap;

public class OverlayDialogActivity extends Activity {

    public enum OverlayDialogType {
        DISMISS, PERMISSION_ERROR
    }

    /**
     * Maps a platform permission name to its prompt text; showPermissionErrorDialog builds no
     * dialog for a permission not listed, such as ACCESS_FINE_LOCATION.
     */
    public static final HashMap<String, String> PERMISSION_MAP = new HashMap<String, String>(){{
        put(Manifest.permission.RECORD_AUDIO, "Please enable the audio recording permission from settings.");
        put(Manifest.permission.CAMERA, "Please enable the camera permission from settings.");
        put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Please enable the storage permission from settings.");
    }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered here, such as a rotation, closes the activity and its
        // dialog instead of rebuilding them.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void showDialog() {
        // Without a Dialog_Type extra nothing is shown; each case returns, so exactly one dialog
        // opens.
        if (getIntent().hasExtra("Dialog_Type")) {
            OverlayDialogType type = (OverlayDialogType) getIntent().getSerializableExtra("Dialog_Type");
            switch (type) {
                case PERMISSION_ERROR:
                    showPermissionErrorDialog();
                    return;
                case DISMISS:
                    showOverlayDismissDialog();
                    return;
            }
        }
    }

    private void showOverlayDismissDialog() {
        // Wraps this activity in the device-default theme, so the alert gets that look whatever
        // theme the activity itself uses.
        Context context = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Muse");
        alertDialogBuilder.setMessage("Are you sure you want to disable Muse overlay for current game?");
        // Disabling is reported by a local broadcast with action OVERLAY_EVENT and message
        // DISABLE_OVERLAY, which reaches only receivers registered in this process with
        // LocalBroadcastManager.
        alertDialogBuilder.setPositiveButton("Disable Overlay", (dialog, which) -> {
            Intent disableButtonIntent = new Intent("OVERLAY_EVENT");
            disableButtonIntent.putExtra("message", "DISABLE_OVERLAY");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(disableButtonIntent);
            finish();
        });
        alertDialogBuilder.setNegativeButton("Not Now", (dialog, which) -> finish());
        alertDialogBuilder.create().show();
    }

    private void showPermissionErrorDialog() {
        String permissionString = getIntent().getStringExtra("Permission");
        String message = PERMISSION_MAP.get(permissionString);
        if (message == null) return;
        Context context = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Permission Error");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Open Settings", (dialog, which) -> {
            // Opens this app's details page in system settings, found by the package: URI, and
            // keeps that screen out of the recents list.
            Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
            appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(appSettingsIntent);
            finish();
        });
        alertDialogBuilder.setNegativeButton("Not Now", (dialog, which) -> finish());
        alertDialogBuilder.create().show();
    }

    public static void showOverlayAlert(Context context, String permission, OverlayDialogType dialog_type) {
        Intent intent = new Intent(context, OverlayDialogActivity.class);
        // NEW_TASK is required because the caller may pass a non-Activity Context such as a
        // service or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Dialog_Type", dialog_type);
        intent.putExtra("Permission", permission);
        context.startActivity(intent);
    }
}
