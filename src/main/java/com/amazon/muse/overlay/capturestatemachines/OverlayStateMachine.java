/*
 * Base for overlay state machines that adds timeouts, error-code capture and event dispatch that
 * does not throw on top of AbstractStateMachineInstanceImpl. Each state change clears pending
 * handler work first. For a Timeout state with a non-zero duration, it then schedules an Error
 * event carrying UNKNOWN_ERROR, which is sent if the machine is still in that state when the delay
 * ends. Entering an Error state records the ERROR_CODE from the triggering event's message, which
 * getErrorCode returns. Both handleEvent variants log transition and definition failures with a
 * STATE_MACHINE metric and return null.
 */
package com.amazon.muse.overlay.capturestatemachines;

import android.os.Handler;

import com.amazon.muse.errors.exception.ErrorCode;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.overlay.OverlayError;
import com.amazon.muse.statemachine.builder.EventModel;
import com.amazon.muse.statemachine.definition.State;
import com.amazon.muse.statemachine.definition.StateKind;
import com.amazon.muse.statemachine.definition.StateMachine;
import com.amazon.muse.statemachine.definition.Transition;
import com.amazon.muse.statemachine.exception.StateMachineDefinitionException;
import com.amazon.muse.statemachine.exception.StateTransitionException;
import com.amazon.muse.statemachine.instance.AbstractStateMachineInstanceImpl;

import java.util.HashMap;
import java.util.Map;

public abstract class OverlayStateMachine extends AbstractStateMachineInstanceImpl {
    private static final MuseLog LOG = Logger.getLogger(OverlayStateMachine.class);

    private ErrorCode errorCode;

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * machine, and timeout callbacks run on that thread.
     */
    private Handler handler = new Handler();

    OverlayStateMachine(StateMachine machine) {
        super(machine);
    }

    @Override
    protected void setCurrentState(State state, Transition trans) {
        // Clearing all pending callbacks before the state changes keeps a timeout armed by an
        // earlier state from firing after the machine has moved on.
        handler.removeCallbacksAndMessages(null);
        super.setCurrentState(state, trans);

        if (StateKind.Timeout.equals(state.getKind()) && state.getTimeoutDuration() != 0) {
            handler.postDelayed(() -> {
                // This is a second guard: the Error event is sent only if the machine is still in
                // the state that armed this timeout.
                if (state.equals(getCurrentState())) {
                    handleEvent("Error", new HashMap<String, Object>(){{put("ERROR_CODE", OverlayError.UNKNOWN_ERROR);}});
                }
            }, state.getTimeoutDuration());
        }

        if (StateKind.Error.equals(state.getKind())) {
            try {
                // The code comes from the message of the event that triggered the transition, such
                // as the ERROR_CODE entry put by the timeout callback above, and it stays stored
                // until the next Error state replaces it.
                errorCode = (ErrorCode) trans.getTriggerEvent().getMessage().get("ERROR_CODE");
            } catch (IllegalArgumentException e) {
                throw new StateTransitionException("Invalid Error Code in State Transition");
            }
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public State handleEvent(String name) {
        try {
            return super.handleEvent(name);
        } catch (StateTransitionException ste) {
            LOG.e("Machine " + getDefinition().getName() + " is unable to handle event " + name ,
                    ste, new Metric(MetricNS.STATE_MACHINE, MetricResult.ERROR, "HandleEventError"));
        } catch (StateMachineDefinitionException smde) {
            LOG.e("Machine " + getDefinition().getName() + " is unable to create event " + name,
                    smde, new Metric(MetricNS.STATE_MACHINE, MetricResult.ERROR, "EventCreationError"));
        }

        // A null result means the event was not applied, so callers must check for it rather than
        // expect an exception.
        return null;
    }

    public State handleEvent(String name, Map<String, Object> data) {
        try {
            // Name and data are wrapped in an EventModel, and the data map becomes the trigger
            // message that setCurrentState reads when an Error state is entered.
            return super.handleEvent(new EventModel(name, data));
        } catch (StateMachineDefinitionException smde) {
            LOG.e("Machine " + getDefinition().getName() + " is unable to create event "
                        + name + " with data.",
                smde, new Metric(MetricNS.STATE_MACHINE, MetricResult.ERROR, "EventCreationError"));
        } catch (StateTransitionException ste) {
            LOG.e("Machine " + getDefinition().getName() + " is unable to handle event "
                    + name + " with data.",
                ste, new Metric(MetricNS.STATE_MACHINE, MetricResult.ERROR, "HandleEventError"));
        }

        return null;
    }
    
    /**
     * Nests the code and message under a single "Overlay Error" key. For example, ("E1",
     * "timeout") gives {Overlay Error={errorCode=E1, errorMessage=timeout}}.
     */
    public static Map<String, Map<String, Object>> getOverlayErrorMetadata(String errorCode, String errorMessage) {
        Map<String,  Map<String, Object>> metadata = new HashMap<>();
        metadata.put("Overlay Error", new HashMap<String, Object>(){
            {
                put("errorCode", errorCode);
                put("errorMessage", errorMessage);
            }
        });

        return metadata;
    }
}
