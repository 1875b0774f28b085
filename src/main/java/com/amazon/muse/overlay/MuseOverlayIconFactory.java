/*
 * Picks the overlay icon for the current capture settings. Missing permission gives the
 * no-permission icon whatever the mode; otherwise RECALL gives the recall icon, VIDEO the video
 * icon, and any other mode returns null, which callers must handle. The method is synchronized on
 * the class, so concurrent callers build icons one at a time.
 */
package com.amazon.muse.overlay;

import android.content.Context;

import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;

public class MuseOverlayIconFactory {

    public static synchronized OverlayIcon getOverlayIcon(Context context, MotionCaptureSetting captureSetting, OverlaySettings overlaySettings){
            if(!captureSetting.isPermissionAvailable()){
                return new MuseNoPermissionOverlayIcon(context, overlaySettings);
            }
            CaptureMode captureMode = captureSetting.getMode();
            if (captureMode == CaptureMode.RECALL) {
                return new MuseGameRecallIcon(context, overlaySettings);
            } else if(captureMode == CaptureMode.VIDEO) {
                return new MuseVideoModeIcon(context, overlaySettings);
            } else {
                return null;
            }
    }
}
