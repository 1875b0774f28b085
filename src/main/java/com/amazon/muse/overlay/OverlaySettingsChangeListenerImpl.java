/*
 * Forwards overlay settings callbacks to two collaborators: icon size and transparency changes go
 * to the overlay icon, and error resolution goes to the overlay state machine as an event. Both
 * collaborators are supplied through setters after construction and must be set before the
 * matching callback fires.
 */
package com.amazon.muse.overlay;

import android.content.Context;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.overlay.capturestatemachines.OverlayStateMachine;
import com.amazon.muse.settings.OverlaySettings;

import java.util.HashMap;

public class OverlaySettingsChangeListenerImpl implements OverlaySettings.OverlaySettingsChangeListener {

    private static final MuseLog logger = Logger.getLogger(OverlaySettingsChangeListenerImpl.class);

    private OverlayStateMachine overlayStateMachine;
    private OverlayIcon overlayIcon;

    public OverlaySettingsChangeListenerImpl() {
    }

    public void setOverlayStateMachine(OverlayStateMachine overlayStateMachine) {
        this.overlayStateMachine = overlayStateMachine;
    }

    public void setOverlayIcon(OverlayIcon overlayIcon) {
        this.overlayIcon = overlayIcon;
    }

    /**
     * A failed resize is logged as a warning with an OVERLAY_ICON error metric and is not passed
     * back to whoever reported the setting change.
     */
    @Override
    public void onIconSizeChanged(OverlayIconSize overlayIconSize) {
        try {
            overlayIcon.setIconSize(overlayIconSize);
         } catch(Exception e) {
             logger.w("onIconSizeChanged failed", e, new Metric(MetricNS.OVERLAY_ICON, MetricResult.ERROR, "IconSizeChanged"));
         }
    }

    /**
     * Unlike the size change, this call is not wrapped in a try block, so any exception from
     * setAlpha reaches the caller.
     */
    @Override
    public void onIconTransparencyChanged(float transparency) {
        overlayIcon.setAlpha(transparency);
    }

    /**
     * The map-taking handleEvent is used here. It logs and returns null when the machine cannot
     * take an ErrorResolved transition, so this callback never throws for an unmatched event.
     */
    @Override
    public void onErrorResolved() {
        overlayStateMachine.handleEvent("ErrorResolved", new HashMap<String, Object>(){{put("packageName", "error");}});
    }

    public void setContext(Context context) {}
}
