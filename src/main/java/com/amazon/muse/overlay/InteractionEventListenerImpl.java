/*
 * Turns overlay icon gestures (moves, clicks, long presses and menu presses) into local broadcasts
 * with the "OVERLAY_EVENT" action. Each broadcast has a "message" extra that names the event, and
 * moves also carry the icon's position and rotated size. setContext must run before the first
 * event, because every broadcast gets LocalBroadcastManager from the stored context.
 */
package com.amazon.muse.overlay;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class InteractionEventListenerImpl implements MuseOverlayIconLayer.InteractionEventListener {
    /**
     * Stays null until setContext runs, and both broadcast helpers read it on every call.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    private void sendLocalBroadcast(String intentMessage) {
        Intent intent = new Intent("OVERLAY_EVENT");
        intent.putExtra("message", intentMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same action and "message" key as the plain overload, plus int extras x, y, width and height
     * so receivers can rebuild the icon's bounds.
     */
    private void sendLocalBroadcast(String intentMessage, int x, int y, int width, int height) {
        Intent intent = new Intent("OVERLAY_EVENT");
        intent.putExtra("message", intentMessage);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Orientation changes send nothing, so receivers learn the icon's position only from
     * ICON_MOVED.
     */
    @Override
    public void onOrientationChanged(int newX, int newY) {
    }

    @Override
    public void onIconMoved(int newX, int newY, int rotatedWidth, int rotatedHeight) {
        sendLocalBroadcast("ICON_MOVED", newX, newY, rotatedWidth, rotatedHeight);
    }

    @Override
    public void onIconClicked() {
        sendLocalBroadcast("ICON_CLICKED");
    }

    @Override
    public void onIconLongPress() {
        sendLocalBroadcast("ICON_LONG_PRESSED");
    }

    @Override
    public void onIconMenuPress() {
        sendLocalBroadcast("ICON_MENU_PRESSED");
    }
}
