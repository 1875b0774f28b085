/*
 * Turns overlay camera gestures into app-local "OVERLAY_EVENT" broadcasts. The "message" extra is
 * "CAMERA_CLICKED" for a click or "CAMERA_MOVED" for a move, and a move also adds integer "x" and
 * "y" extras. setContext has to be called before any callback, because each broadcast looks up the
 * local broadcast manager from that context.
 */
package com.amazon.muse.overlay;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class CameraInteractionEventListenerImpl implements CameraOverlayLayer.CameraInteractionEventListener {
    private Context context;

    public CameraInteractionEventListenerImpl() {}

    public void setContext(Context context){
        this.context = context;
    }

    private void sendLocalBroadcast(String message) {
        Intent intent = new Intent("OVERLAY_EVENT");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendLocalBroadcast(String message, int x, int y) {
        Intent intent = new Intent("OVERLAY_EVENT");
        intent.putExtra("message", message);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onCameraClicked() {
        sendLocalBroadcast("CAMERA_CLICKED");
    }

    @Override
    public void onCameraMoved(int x, int y) {
        sendLocalBroadcast("CAMERA_MOVED", x, y);
    }
}
