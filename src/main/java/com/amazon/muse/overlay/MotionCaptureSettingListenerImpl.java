/*
 * Reacts to capture setting changes. A mic change shows or hides the mic on the current overlay
 * icon. Every other change (capture mode, bitrate, height, duration, permissions) sends a local
 * "OVERLAY_EVENT" broadcast whose message is "RESTART". setContext must run before any of the
 * broadcasting callbacks fire.
 */
package com.amazon.muse.overlay;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.muse.gamerecall.AudioSetting;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.settings.MotionCaptureSetting;

public class MotionCaptureSettingListenerImpl implements MotionCaptureSetting.MotionCaptureSettingListener {

    private Context context;
    /**
     * Optional; while unset, mic changes are dropped.
     */
    private OverlayIcon overlayIcon;

    public void setContext(Context context) {
        this.context = context;
    }

    private void sendLocalBroadcast(String intentMessage) {
        Intent intent = new Intent("OVERLAY_EVENT");
        intent.putExtra("message", intentMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setOverlayIcon(OverlayIcon overlayIcon) {
        this.overlayIcon = overlayIcon;
    }

    @Override
    public void onMicEnabled(AudioSetting audioSetting) {
        // Null check lets mic updates arrive before an icon exists. The mic shows for every audio
        // setting except NO_AUDIO.
        if (overlayIcon != null) {
            overlayIcon.updateMicVisibility(!AudioSetting.NO_AUDIO.equals(audioSetting));
        }
    }

    @Override
    public void onCaptureModeUpdate(CaptureMode captureMode) {
        // The new value is not sent: receivers get only RESTART, the same as for bitrate, height,
        // duration and permission changes.
        sendLocalBroadcast("RESTART");
    }

    @Override
    public void onBpsUpdate(int kbps) {
        sendLocalBroadcast("RESTART");
    }

    @Override
    public void onHeightUpdate(int height) {
        sendLocalBroadcast("RESTART");
    }

    @Override
    public void onDurationUpdate(long duration) {
        sendLocalBroadcast("RESTART");
    }

    @Override
    public void onPermissionsChanged() {
        sendLocalBroadcast("RESTART");
    }

}
