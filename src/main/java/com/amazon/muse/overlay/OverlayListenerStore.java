/*
 * Holds one instance of each of five overlay listener implementations and wires them to the shared
 * overlay icon, Context and OverlayStateMachine. initListeners creates fresh instances and then
 * injects their dependencies. Until it runs, and again after destroyListeners, every getter
 * returns null.
 */
package com.amazon.muse.overlay;

import android.content.Context;

import com.amazon.muse.gamerecall.MotionCapture;
import com.amazon.muse.overlay.capturestatemachines.OverlayStateMachine;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;

public class OverlayListenerStore {
    private CameraInteractionEventListenerImpl cameraInteractionEventListener;
    private MuseOverlayIconLayer.InteractionEventListener interactionEventListener;
    private MotionCapture.MotionCaptureListener motionCaptureListener;
    private MotionCaptureSetting.MotionCaptureSettingListener motionCaptureSettingListener;
    private OverlaySettings.OverlaySettingsChangeListener overlaySettingsChangeListener;

    public OverlaySettings.OverlaySettingsChangeListener getOverlaySettingsChangeListener() {
        return overlaySettingsChangeListener;
    }

    public CameraInteractionEventListenerImpl getCameraInteractionEventListener() {
        return cameraInteractionEventListener;
    }

    public MotionCaptureSetting.MotionCaptureSettingListener getMotionCaptureSettingListener() {
        return motionCaptureSettingListener;
    }

    public MotionCapture.MotionCaptureListener getMotionCaptureListener() {
        return motionCaptureListener;
    }

    public MuseOverlayIconLayer.InteractionEventListener getInteractionEventListener() {
        return interactionEventListener;
    }

    /**
     * Calling this again replaces all five listeners with new ones, leaving any instances already
     * handed out wired to the old icon, context and state machine.
     */
    void initListeners(OverlayIcon overlayIcon, Context context, OverlayStateMachine overlayStateMachine) {
        createListeners();
        populateListener(overlayIcon, context, overlayStateMachine);
    }

    /**
     * Only clears this store's fields, so listener objects that callers already hold keep working
     * with their old dependencies.
     */
    void destroyListeners() {
        motionCaptureListener = null;
        motionCaptureSettingListener = null;
        interactionEventListener = null;
        overlaySettingsChangeListener = null;
        cameraInteractionEventListener = null;
    }

    /**
     * The fields are typed by interface, but populateListener's casts rely on these concrete
     * classes; a different implementation here would throw ClassCastException there.
     */
    private void createListeners() {
        motionCaptureListener = new MotionCaptureListenerImpl();
        motionCaptureSettingListener = new MotionCaptureSettingListenerImpl();
        interactionEventListener = new InteractionEventListenerImpl();
        overlaySettingsChangeListener = new OverlaySettingsChangeListenerImpl();
        cameraInteractionEventListener = new CameraInteractionEventListenerImpl();
    }

    /**
     * Each listener gets only what it needs: the motion capture listener the state machine, the
     * camera and interaction listeners the context, the motion capture setting listener the
     * context and icon, and the settings-change listener all three.
     */
    private void populateListener(OverlayIcon overlayIcon, Context contextHolder, OverlayStateMachine overlayMachine) {
        ((MotionCaptureListenerImpl)motionCaptureListener).setOverlayStateMachine(overlayMachine);
        ((MotionCaptureSettingListenerImpl)motionCaptureSettingListener).setContext(contextHolder);
        ((MotionCaptureSettingListenerImpl)motionCaptureSettingListener).setOverlayIcon(overlayIcon);
        cameraInteractionEventListener.setContext(contextHolder);
        ((InteractionEventListenerImpl)interactionEventListener).setContext(contextHolder);
        ((OverlaySettingsChangeListenerImpl)overlaySettingsChangeListener).setContext(contextHolder);
        ((OverlaySettingsChangeListenerImpl)overlaySettingsChangeListener).setOverlayIcon(overlayIcon);
        ((OverlaySettingsChangeListenerImpl)overlaySettingsChangeListener).setOverlayStateMachine(overlayMachine);
    }
}
