/*
 * Builds the overlay state machine for recall mode and hands it to OverlayStateMachine. Each
 * state's entry action drives the overlay icon and the shared MotionCapture: Paused pauses,
 * Recording resumes for the event's packageName, Capturing captures, Success shows a saved
 * message, and Error stops capture. Named events wire them into a loop: Paused goes to Recording
 * on ClickOverlay, then to Capturing on ClickOverlay if MotionCapture allows it, then to Success
 * on Success, and back to Recording on SuccessComplete. HideOverlay or Pause return Recording to
 * Paused, Error is reachable from Recording, Paused and Capturing, and ErrorResolved leads back to
 * Paused.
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
 * Holds no state besides the static logger; the only per-instance data is the machine built by
 * createMachine and passed up to the superclass.
 */
public class RecallModeStateMachine extends OverlayStateMachine {

    private static final MuseLog LOG = Logger.getLogger(RecallModeStateMachine.class);

    public RecallModeStateMachine(MotionCapture motionCapture, MuseOverlayIconLayer museOverlayIconLayer){
        // createMachine is static because it runs as the argument to super(...), before this
        // object exists; the two collaborators survive only as captures in the state actions and
        // the guard.
        super(createMachine(motionCapture, museOverlayIconLayer));
    }

    /**
     * Builds all state models first so that transitions can refer to them by object. It then
     * registers states, events and transitions on one builder and builds the machine once;
     * definition errors and null pointers raised during building are logged and rethrown
     * unchecked.
     */
    private static StateMachine createMachine(MotionCapture motionCapture, MuseOverlayIconLayer museOverlayIconLayer){
        StateMachine stateMachine = null;
        try {
            StateMachineModelBuilder builder = StateMachineModel.builder();
            builder.name("Recall");

            //Creating all states
            StateModelBuilder recordingBuilder = StateModel.builder();
            recordingBuilder.name("Recording");
            recordingBuilder.kind(StateKind.Simple);
            recordingBuilder.doAction((stateMachineInstance, transition) -> {
                LOG.d("********** SHOWING RECALL OVERLAY ICON. **********");
                // The ON icon is set before the check below, so the icon turns on even when the
                // event carries no packageName.
                museOverlayIconLayer.getOverlayIcon().setIconState(OverlayIconState.ON);

                // resumes the recording
                if(!CollectionUtils.isEmpty(transition.getTriggerEvent().getMessage()) && !StringUtils.isBlank((String) transition.getTriggerEvent().getMessage().get("packageName"))) {
                    motionCapture.resume((String)transition.getTriggerEvent().getMessage().get("packageName"));
                }
            });
            StateModel recordingState = recordingBuilder.build();


            StateModelBuilder capturingBuilder = StateModel.builder();
            capturingBuilder.name("Capturing");
            // A Timeout-kind state with a duration of 4000, left by the Success or Error events.
            capturingBuilder.kind(StateKind.Timeout);
            capturingBuilder.timeoutDuration(4000L);
            capturingBuilder.doAction((stateMachineInstance, transition) -> {
                LOG.d("********** CAPTURING VIDEO. **********");
                // Unlike Recording, both the capture and the ON icon depend on the packageName
                // check, so without a package the icon is left as it was.
                if(!CollectionUtils.isEmpty(transition.getTriggerEvent().getMessage()) && !StringUtils.isBlank((String) transition.getTriggerEvent().getMessage().get("packageName"))) {
                    motionCapture.capture((String)transition.getTriggerEvent().getMessage().get("packageName"));
                    museOverlayIconLayer.getOverlayIcon().setIconState(OverlayIconState.ON);
                }
            });
            StateModel capturingState = capturingBuilder.build();

            StateModelBuilder pausedBuilder = StateModel.builder();
            pausedBuilder.name("Paused");
            // Paused is the machine's Start-kind state; its action ignores the event message and
            // pauses unconditionally.
            pausedBuilder.kind(StateKind.Start);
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
                // The status message and SUCCESS icon are applied only when the message carries a
                // non-blank "message" entry; otherwise the icon keeps its previous state.
                if(!CollectionUtils.isEmpty(transition.getTriggerEvent().getMessage()) && !StringUtils.isBlank((String) transition.getTriggerEvent().getMessage().get("message"))) {
                    museOverlayIconLayer.getOverlayIcon().showStatusMessage((String) transition.getTriggerEvent().getMessage().get("message"));
                    museOverlayIconLayer.getOverlayIcon().setIconState(OverlayIconState.SUCCESS);
                }
            });
            StateModel successState = successBuilder.build();

            StateModelBuilder errorBuilder = StateModel.builder();
            errorBuilder.name("Error");
            errorBuilder.kind(StateKind.Error);
            errorBuilder.doAction((stateMachineInstance, transition) -> {
                LOG.d("********** SHOWING ERROR OVERLAY ICON. **********");
                ErrorCode errorCode = null;
                String message = "Error";
                // Any failure in reading the code falls back to UNKNOWN_ERROR. For example, a
                // missing ERROR_CODE leaves errorCode null, so getMessage() throws, and the catch
                // substitutes UNKNOWN_ERROR and its message before the finally block runs.
                try {
                    errorCode=(ErrorCode) transition.getTriggerEvent().getMessage().get("ERROR_CODE");
                    message = errorCode.getMessage();
                }catch (Exception e){
                    errorCode=OverlayError.UNKNOWN_ERROR;
                    message = errorCode.getMessage();
                } finally {
                    // A new RuntimeException is passed only to give the log entry a stack trace;
                    // the OverlayStateChanged metric and the metadata from the inherited static
                    // helper record the code and the message.
                    LOG.e("Showing error message on overlay for Error Code = "+errorCode.getErrorCode(),new RuntimeException(),new Metric(MetricNS.OVERLAY,MetricResult.ERROR,"OverlayStateChanged"),getOverlayErrorMetadata(errorCode.getErrorCode(),message));
                    museOverlayIconLayer.getOverlayIcon().showErrorMessage(message);
                    museOverlayIconLayer.getOverlayIcon().setIconState(OverlayIconState.ERROR);
                    // Entering Error also ends the capture, so leaving Error through ErrorResolved
                    // lands in Paused rather than resuming anything.
                    motionCapture.stop();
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
            EventModel overlayOffEvent = new EventModel("ClickOverlay");
            EventModel overlayPauseEvent = new EventModel("Pause");
            // SuccessComplete moves Success back to Recording.
            EventModel successCompleteEvent = new EventModel("SuccessComplete");
            EventModel recordingToPausedEvent = new EventModel("HideOverlay");
            EventModel capturingEvent = new EventModel("Success");
            EventModel errorEvent = new EventModel("Error");
            EventModel errorResolvedEvent = new EventModel("ErrorResolved");

            //Add event to state machine
            builder.event(overlayOnEvent);
            builder.event(overlayOffEvent);
            builder.event(overlayPauseEvent);
            builder.event(successCompleteEvent);
            builder.event(recordingToPausedEvent);
            builder.event(capturingEvent);
            builder.event(errorEvent);

            //Add transitions to the state machine
            builder.transition(new TransitionModel(pausedState, recordingState, overlayOffEvent));

            //guard after recording to capture the recording.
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
            builder.transition(new TransitionModel(successState, recordingState, successCompleteEvent));
            builder.transition(new TransitionModel(recordingState, pausedState, recordingToPausedEvent));
            // Error can be entered from Recording, Paused and Capturing, but not from Success.
            builder.transition(new TransitionModel(recordingState, errorState, errorEvent));
            builder.transition(new TransitionModel(pausedState, errorState, errorEvent));
            builder.transition(new TransitionModel(capturingState, errorState, errorEvent));
            builder.transition(new TransitionModel(errorState, pausedState, errorResolvedEvent));
            // Both HideOverlay and Pause take Recording back to Paused.
            builder.transition(new TransitionModel(recordingState, pausedState, overlayPauseEvent));
            stateMachine = builder.build();
        } catch (StateMachineDefinitionException e) {
            LOG.e("Error creating StateMachine with name Recall",e,null);
            // Definition failures are wrapped unchecked so that the constructor needs no throws
            // clause.
            throw new RuntimeException("Error creating StateMachine",e);
        } catch (NullPointerException e){
            LOG.e("Called without initializing object Recall",e,null);
            throw new RuntimeException("Called without initializing object of this instance.",e);
        }
        return stateMachine;
    }
}
