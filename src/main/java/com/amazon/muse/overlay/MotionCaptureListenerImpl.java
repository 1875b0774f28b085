/*
 * Bridges capture lifecycle callbacks to the overlay's state machine. Start, pause and finish are
 * logged and reported to analytics as a Recording event with the value Start, Pause or Stop.
 * Failures and icon clicks skip analytics. Each callback then passes a named event to the
 * OverlayStateMachine, with any payload in a HashMap under string keys such as "elapseTime",
 * "ERROR_CODE", "message" and "packageName". setOverlayStateMachine must run before the first
 * callback, because every handler dereferences the machine without a null check.
 */
package com.amazon.muse.overlay;

import com.amazon.muse.analytics.AnalyticsEventHandler;
import com.amazon.muse.analytics.AnalyticsField;
import com.amazon.muse.analytics.Attributes;
import com.amazon.muse.analytics.EventType;
import com.amazon.muse.errors.exception.ErrorCode;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.MotionCapture;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.overlay.capturestatemachines.OverlayStateMachine;

import java.util.HashMap;

import lombok.NonNull;

public class MotionCaptureListenerImpl implements MotionCapture.MotionCaptureListener {

    private static final MuseLog logger = Logger.getLogger(MotionCaptureListenerImpl.class);
    /**
     * Null until setOverlayStateMachine is called; all callbacks assume it is set.
     */
    private OverlayStateMachine overlayStateMachine;

    public void setOverlayStateMachine(OverlayStateMachine overlayStateMachine) {
        this.overlayStateMachine = overlayStateMachine;
    }

    @Override
    public void onCaptureStart(long elapseTime, String currentPackage, CaptureMode captureMode) {
        logger.i(String.format("OverLayService onCaptureStart called with lapse time" + " %d packageId %s captureMode %s ",
                elapseTime, currentPackage, captureMode.name()));
        AnalyticsEventHandler.getInstance().logEvent(EventType.Recording,
                Attributes.builder()
                        .field(AnalyticsField.RecordingState)
                        .value("Start")
                        .recordingMode(captureMode.name())
                        .gameName(currentPackage)
                        .build());
        // Double-brace initialisation makes an anonymous HashMap subclass; the long elapseTime is
        // autoboxed, so the map holds a Long.
        overlayStateMachine.handleEvent("CaptureStart", new HashMap<String, Object>() {{
            put("elapseTime", elapseTime);
        }});
    }

    @Override
    public void onCapturePause(String currentPackage, CaptureMode captureMode) {
        logger.i(String.format("OverLayService onCapturePause called with packageId %s captureMode %s ",
                currentPackage, captureMode.name()));
        AnalyticsEventHandler.getInstance().logEvent(EventType.Recording,
                Attributes.builder()
                        .field(AnalyticsField.RecordingState)
                        .value("Pause")
                        .recordingMode(captureMode.name())
                        .gameName(currentPackage)
                        .build());
        // Pause carries no payload, so the single-argument handleEvent is used.
        overlayStateMachine.handleEvent("Pause");
    }

    @Override
    public void onCaptureFailed(@NonNull ErrorCode errorCode) {
        logger.i("OverLayService onCaptureFailed called with message " + errorCode.getMessage());
        // Failures produce no analytics event; the ErrorCode object itself, not its message, goes
        // to the state machine under ERROR_CODE.
        overlayStateMachine.handleEvent("Error", new HashMap<String, Object>() {{
            put("ERROR_CODE", errorCode);
        }});
    }

    @Override
    public void onCaptureFinish(long duration, String currentPackage, CaptureMode captureMode) {
        logger.i(String.format("OverLayService onCaptureFinish called and finished with duration" +
                " %d " + "currentPackage %s captureMode %s ", duration, currentPackage, captureMode.name()));

        // Built before the events so it can ride in the Success payload: the formatted duration,
        // with an empty prefix, followed by " SAVED".
        String status = OverlayIconUtil.formattedDuration("", duration) + " SAVED";
        AnalyticsEventHandler.getInstance().logEvent(EventType.Recording,
                Attributes.builder()
                        .field(AnalyticsField.RecordingState)
                        .value("Stop")
                        .recordingMode(captureMode.name())
                        .gameName(currentPackage)
                        .build());
        // Two events are sent back to back in this order, Success with the saved message and then
        // SuccessComplete with the package name, so the machine sees the message before
        // completion.
        overlayStateMachine.handleEvent("Success", new HashMap<String, Object>() {{
            put("message", status);
        }});
        overlayStateMachine.handleEvent("SuccessComplete", new HashMap<String, Object>() {{
            put("packageName", currentPackage);
        }});
    }

    @Override
    public void onIconClicked(String packageName) {
        // Clicks forward only the package name as ClickOverlay, with no logging or analytics.
        overlayStateMachine.handleEvent("ClickOverlay", new HashMap<String, Object>() {{
            put("packageName", packageName);
        }});
    }
}
