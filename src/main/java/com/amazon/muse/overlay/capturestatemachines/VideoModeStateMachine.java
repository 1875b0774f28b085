/*
 * Builds the overlay state machine for video mode and hands it to OverlayStateMachine. Its states'
 * entry actions update the overlay icon and call the shared MotionCapture. From the Paused start
 * state, ShowOverlay or ClickOverlay lead to Idle, which resumes for the event's packageName.
 * ClickOverlay then moves Idle to Capturing, which starts a capture, and CaptureStart moves
 * Capturing to Recording, which shows elapsed time. A guarded ClickOverlay takes Recording back to
 * Capturing, and Success leads to Success, which stops capture, while SuccessComplete returns to
 * Idle. Error is reachable from Idle, Recording, Capturing and Success, and ErrorResolved returns
 * to Idle.
 */
package com.amazon.muse.overlay.capturestatemachines;

import com.amazon.muse.errors.exception.ErrorCode;
import com.amazon.muse.gamerecall.MotionCapture;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.overlay.MuseOverlayIconLayer;
import com.amazon.muse.overlay.OverlayError;
import com.amazon.muse.overlay.OverlayIconState;
import com.amazon.muse.statemachine.builder.EventModel;
import com.amazon.muse.statemachine.builder.StateMachineModel;
import com.amazon.muse.statemachine.builder.StateMachineModel.StateMachineModelBuilder;
import com.amazon.muse.statemachine.builder.StateModel;
import com.amazon.muse.statemachine.builder.StateModel.StateModelBuilder;
import com.amazon.muse.statemachine.builder.TransitionModel;
import com.amazon.muse.statemachine.builder.TransitionModel.TransitionModelBuilder;
import com.amazon.muse.statemachine.definition.StateKind;
import com.amazon.muse.statemachine.definition.StateMachine;
import com.amazon.muse.statemachine.exception.StateMachineDefinitionException;
import com.google.android.gms.common.util.CollectionUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Has no per-instance fields; everything it needs is baked into the machine built by
 * createMachine.
 */
public class VideoModeStateMachine extends OverlayStateMachine {

    private static final MuseLog LOG = Logger.getLogger(VideoModeStateMachine.class);

    public VideoModeStateMachine(MotionCapture motionCapture, MuseOverlayIconLayer museOverlayIconLayer){
        // createMachine is static because it must run before super(...) completes, and the two
        // collaborators live on only inside the state actions and the guard.
        super(createMachine(motionCapture, museOverlayIconLayer));
    }

    /**
     * Creates the state models, registers them, then declares events and transitions on one
     * builder and builds once; only StateMachineDefinitionException is caught here and rethrown
     * unchecked.
     */
    private static StateMachine createMachine(MotionCapture motionCapture, MuseOverlayIconLayer museOverlayIconLayer){
        StateMachine stateMachine = null;
        try {
            StateMachineModelBuilder builder = StateMachineModel.builder();
            builder.name("Video");

            //Creating all states
            StateModelBuilder idleBuilder = StateModel.builder();
            idleBuilder.name("Idle");
            idleBuilder.kind(StateKind.Simple);
            idleBuilder.doAction((stateMachineInstance, transition) -> {
                LOG.d("********** SHOWING VIDEO OVERLAY ICON. **********");
                // Idle shows the OFF icon before the package check, so the icon changes even when
                // resume is skipped.
                museOverlayIconLayer.getOverlayIcon().setIconState(OverlayIconState.OFF);
                // Resume runs only for a non-empty message whose packageName is a non-blank
                // String; for example, a blank name leaves MotionCapture untouched.
                if(!CollectionUtils.isEmpty(transition.getTriggerEvent().getMessage()) && !StringUtils.isBlank((String) transition.getTriggerEvent().getMessage().get("packageName"))) {
                    motionCapture.resume((String) transition.getTriggerEvent().getMessage().get("packageName"));
                }
            });
            StateModel idleState = idleBuilder.build();


            StateModelBuilder recordingBuilder = StateModel.builder();
            recordingBuilder.name("Recording");
            recordingBuilder.kind(StateKind.Simple);
            recordingBuilder.doAction((stateMachineInstance, transition) -> {
                LOG.d("********** STARTED RECORDING IN OVERLAY ICON. **********");

                // updates the elapsed recording time
                if(!CollectionUtils.isEmpty(transition.getTriggerEvent().getMessage()) && transition.getTriggerEvent().getMessage().get("elapseTime") != null) {
                    museOverlayIconLayer.getOverlayIcon().setElapseTime((Long)transition.getTriggerEvent().getMessage().get("elapseTime"));
                }

                museOverlayIconLayer.getOverlayIcon().setIconState(OverlayIconState.ON);
            });
            StateModel recordingState = recordingBuilder.build();


            StateModelBuilder capturingBuilder = StateModel.builder();
            capturingBuilder.name("Capturing");
            capturingBuilder.kind(StateKind.Timeout);
            // A Timeout-kind state with a duration of 4000; in this machine it can lead to
            // Recording, Success or Error.
            capturingBuilder.timeoutDuration(4000L);
            capturingBuilder.doAction((stateMachineInstance, transition) -> {
                LOG.d("********** CAPTURING VIDEO. **********");
                // Unlike the recall machine, capture here is not guarded by a packageName check;
                // whatever value the message holds under that key is passed to capture.
                museOverlayIconLayer.getOverlayIcon().setIconState(OverlayIconState.INERT);
                // captures the recording
                motionCapture.capture((String) transition.getTriggerEvent().getMessage().get("packageName"));
            });
            StateModel capturingState = capturingBuilder.build();

            StateModelBuilder pausedBuilder = StateModel.builder();
            pausedBuilder.name("Paused");
            pausedBuilder.kind(StateKind.Start);
            // Paused is the Start-kind state and pauses regardless of the event's message.
            pausedBuilder.doAction((stateMachineInstance, transition) -> {
                LOG.d("********** PAUSING VIDEO RECORDING. **********");
                museOverlayIconLayer.getOverlayIcon().setIconState(OverlayIconState.PAUSE);
                // pauses the recording
                motionCapture.pause();
            });
            StateModel pausedState = pausedBuilder.build();

            StateModelBuilder successBuilder = StateModel.builder();
            successBuilder.name("Success");
            successBuilder.kind(StateKind.Simple);
            successBuilder.doAction((stateMachineInstance, transition) -> {
                LOG.d("********** SHOWING SAVED OVERLAY ICON. **********");
                // The status message is shown without a blank check, then capture is stopped
                // before the SUCCESS icon is set.
                museOverlayIconLayer.getOverlayIcon().showStatusMessage((String) transition.getTriggerEvent().getMessage().get("message"));

                //Ending Task when Capturing is success
                motionCapture.stop();
                museOverlayIconLayer.getOverlayIcon().setIconState(OverlayIconState.SUCCESS);
            });
            StateModel successState = successBuilder.build();

            StateModelBuilder errorBuilder = StateModel.builder();
            errorBuilder.name("Error");
            errorBuilder.kind(StateKind.Error);
            errorBuilder.doAction((stateMachineInstance, transition) -> {
                LOG.d("********** SHOWING ERROR OVERLAY ICON. **********");
                ErrorCode errorCode = null;
                String message = "Error";
                // When ERROR_CODE is absent, errorCode stays null and getMessage() throws; the
                // catch then substitutes UNKNOWN_ERROR so that the finally block always has a
                // non-null code to log and display.
                try {
                    errorCode=(ErrorCode) transition.getTriggerEvent().getMessage().get("ERROR_CODE");
                    message = errorCode.getMessage();
                }catch (Exception e){
                    errorCode=OverlayError.UNKNOWN_ERROR;
                    message = errorCode.getMessage();
                } finally {
                    // The fresh RuntimeException only supplies a stack trace to the log; the
                    // metric and the metadata from the inherited static helper carry the code and
                    // the message.
                    LOG.e("Showing error message on overlay for Error Code = "+errorCode.getErrorCode(),new RuntimeException(),new Metric(MetricNS.OVERLAY,MetricResult.ERROR,"OverlayStateChanged"),getOverlayErrorMetadata(errorCode.getErrorCode(),message));
                    museOverlayIconLayer.getOverlayIcon().showErrorMessage(message);
                    // Here capture is stopped before the ERROR icon is set, which is the reverse
                    // of the recall machine's order.
                    motionCapture.stop();
                    museOverlayIconLayer.getOverlayIcon().setIconState(OverlayIconState.ERROR);
                }
            });
            StateModel errorState = errorBuilder.build();

            builder.state(recordingState);
            builder.state(capturingState);
            builder.state(pausedState);
            builder.state(successState);
            builder.state(errorState);


            //Events
            EventModel overlayOnEvent = new EventModel("ShowOverlay");
            EventModel successEvent = new EventModel("SuccessComplete");
            EventModel overlayOffEvent = new EventModel("ClickOverlay");
            EventModel recordingEvent = new EventModel("CaptureStart");
            EventModel overlayPauseEvent = new EventModel("Pause");
            EventModel recordingToPausedEvent = new EventModel("HideOverlay");
            EventModel capturingEvent = new EventModel("Success");
            EventModel errorEvent = new EventModel("Error");
            EventModel errorResolvedEvent = new EventModel("ErrorResolved");

            //Add event to state machine
            builder.event(overlayOnEvent);
            builder.event(overlayOffEvent);
            builder.event(recordingEvent);
            builder.event(overlayPauseEvent);
            builder.event(recordingToPausedEvent);
            builder.event(capturingEvent);
            builder.event(errorEvent);


            //Add transitions to the state machine
            builder.transition(new TransitionModel(idleState, pausedState, recordingToPausedEvent));
            builder.transition(new TransitionModel(idleState, pausedState, overlayPauseEvent));
            builder.transition(new TransitionModel(recordingState, pausedState, recordingToPausedEvent));
            // ShowOverlay and ClickOverlay both wake Paused into Idle, whose action resumes for
            // the event's packageName.
            builder.transition(new TransitionModel(pausedState, idleState, overlayOnEvent));
            builder.transition(new TransitionModel(pausedState, idleState, overlayOffEvent));
            // The first ClickOverlay from Idle starts a capture with no guard; the resulting
            // CaptureStart event then moves Capturing into Recording.
            builder.transition(new TransitionModel(idleState, capturingState, overlayOffEvent));
            builder.transition(new TransitionModel(capturingState, recordingState, recordingEvent));

            //recording
            TransitionModelBuilder transitionModelBuilder = TransitionModel.builder();
            transitionModelBuilder.source(recordingState);
            transitionModelBuilder.target(capturingState);
            transitionModelBuilder.triggerEvent(overlayOffEvent);
            // The same ClickOverlay event moves Recording to Capturing only when
            // MotionCapture.shouldCaptureRecording() returns true.
            transitionModelBuilder.guard((stateMachineInstance -> {
                return motionCapture.shouldCaptureRecording();
            }));
            builder.transition(transitionModelBuilder.build());

            builder.transition(new TransitionModel(capturingState, successState, capturingEvent));
            //error status
            builder.transition(new TransitionModel(recordingState, errorState, errorEvent));
            builder.transition(new TransitionModel(capturingState, errorState, errorEvent));
            // Success can still fall into Error, unlike in the recall machine.
            builder.transition(new TransitionModel(successState, errorState, errorEvent));
            // Both recovery from Error and completion of Success return to Idle rather than to
            // Paused.
            builder.transition(new TransitionModel(errorState, idleState, errorResolvedEvent));
            builder.transition(new TransitionModel(successState, idleState, successEvent));
            builder.transition(new TransitionModel(idleState, errorState, errorEvent));
            stateMachine = builder.build();
        } catch (StateMachineDefinitionException e) {
            LOG.e("Error creating StateMachine with name Video",e,null);
            // The definition failure is wrapped unchecked so that the constructor needs no throws
            // clause.
            throw new RuntimeException("Error creating StateMachine",e);
        }
        return stateMachine;
    }
}
