package com.amazon.muse.overlay.capturestatemachines;

import com.amazon.muse.R;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.overlay.MuseOverlayIconLayer;
import com.amazon.muse.statemachine.builder.EventModel;
import com.amazon.muse.statemachine.builder.StateMachineModel;
import com.amazon.muse.statemachine.builder.StateModel;
import com.amazon.muse.statemachine.builder.TransitionModel;
import com.amazon.muse.statemachine.definition.StateKind;
import com.amazon.muse.statemachine.definition.StateMachine;
import com.amazon.muse.statemachine.exception.StateMachineDefinitionException;

/**
 * Two-state machine named "NoPermission". It begins in "Start" and moves to "Disabled", which
 * shows the disabled message, on the "Disabled" event; "DisabledResolved" returns it to "Start".
 */
public class NoPermissionStateMachine extends OverlayStateMachine {
    private static final MuseLog LOG = Logger.getLogger(NoPermissionStateMachine.class);

    public NoPermissionStateMachine(MuseOverlayIconLayer museOverlayIconLayer) {
        super(createMachine(museOverlayIconLayer));
    }

    private static StateMachine createMachine(MuseOverlayIconLayer museOverlayIconLayer){

        try {
            final StateMachineModel.StateMachineModelBuilder machineBuilder = StateMachineModel.builder();
            machineBuilder.name("NoPermission");

            // disableState holds the "Start" state and enableState holds the "Disabled" state.
            // Transitions follow the event names, not the variable names.
            final StateModel.StateModelBuilder disableBuilder = StateModel.builder().name("Start").kind(StateKind.Start)
                    .doAction((i,t)-> {
                        // Called when the state is entered.
                        LOG.d("********** SHOWING START ICON **********");
                    });

            final StateModel disableState = disableBuilder.build();

            // The layer is captured by the entry action, so it must return a non-null icon by the
            // time this state is entered.
            final StateModel.StateModelBuilder enableBuilder = StateModel.builder().name("Disabled").kind(StateKind.Simple)
                    .doAction((i,t)-> {
                        // Called when the state is entered.
                        LOG.d("********** DISABLING VIDEO RECORDING. **********");

                        // Show the state as Video Recording Disabled to the user
                        museOverlayIconLayer.getOverlayIcon().showErrorMessage(R.string.muse_disabled);

                    });

            final StateModel enableState = enableBuilder.build();

            machineBuilder.state(disableState);
            machineBuilder.state(enableState);

            // These names must match the strings callers pass to handleEvent.
            final EventModel enable = new EventModel("Disabled");
            final EventModel disable = new EventModel("DisabledResolved");

            machineBuilder.event(disable);
            machineBuilder.event(enable);
            machineBuilder.transition(new TransitionModel(disableState, enableState, enable));
            machineBuilder.transition(new TransitionModel(enableState, disableState, disable));

            return machineBuilder.build();
        } catch (StateMachineDefinitionException exception) {
            LOG.e("Error creating StateMachine with name " + "NoPermission", exception, null);
            throw new RuntimeException("Error creating StateMachine", exception);
        } catch (NullPointerException nullPointerException) {
            LOG.e("Called without initializing object " + "NoPermission", nullPointerException, null);
            throw new RuntimeException("Called without initializing object of this instance.",
                    nullPointerException);
        }
    }
}
