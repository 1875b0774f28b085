/*
 * Hosts the permission requests for screen recording. On creation it injects its settings object
 * and asks for screen recording permission. It then passes runtime-permission and activity results
 * to that object, and finishes once an activity result arrives or a runtime permission is refused.
 */
package com.amazon.muse.gamerecall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.muse.settings.MotionCaptureSetting;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

@SuppressLint("NewApi")
public class MotionCapturePermissionsActivity extends Activity {

    @Inject
    MotionCaptureSetting motionCaptureSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before the settings object is used on the next line.
        AndroidInjection.inject(this);
        motionCaptureSetting.askForScreenRecordingPermission(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        motionCaptureSetting.processPermissionsResult(this, requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean granted = motionCaptureSetting.processPermissionsResult(this, requestCode, permissions, grantResults);

        // Once runtime permissions are granted, the screen recording request follows; a refusal
        // closes the activity.
        if(granted) {
            motionCaptureSetting.askForScreenRecordingPermission(this);
        } else {
            finish();
        }
    }
}
