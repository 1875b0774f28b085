package com.amazon.muse.gamerecall;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.amazon.muse.settings.MotionCaptureSetting;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * Asks for the microphone, started for a result by MotionCaptureSetting. Its result code is the
 * grant state (PackageManager.PERMISSION_GRANTED, 0, when granted), which the caller reads.
 */
public class AudioRecordingPermissionActivity extends Activity {

    @Inject
    MotionCaptureSetting motionCaptureSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before motionCaptureSetting is used below, because injection fills it in.
        AndroidInjection.inject(this);
        motionCaptureSetting.askForMicrophonePermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean granted = motionCaptureSetting.processPermissionsResult(this, requestCode, permissions, grantResults);
        setResult(granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The activity lives only for one permission round and closes once the result is set.
        finish();
    }
}
