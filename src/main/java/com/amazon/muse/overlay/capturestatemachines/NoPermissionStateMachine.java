/*
 * Defines a two-state overlay machine, with a Start state and a Disabled state, that shows a
 * disabled message on the overlay icon. The definition is built inside the constructor through the
 * state-machine builder and passed to OverlayStateMachine. A Disabled event moves the machine from
 * Start to Disabled, and the Disabled entry action shows R.string.muse_disabled as an error on the
 * layer's overlay icon. A DisabledResolved event moves it back to Start, whose action only logs.
 * Definition errors and null pointers raised while building are logged and rethrown as
 * RuntimeException, so the constructor fails instead of producing a machine.
 */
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

public class NoPermissionStateMachine extends OverlayStateMachine {
    private static final MuseLog LOG = Logger.getLogger(NoPermissionStateMachine.class);

    public NoPermissionStateMachine(MuseOverlayIconLayer museOverlayIconLayer) {
        super(createMachine(museOverlayIconLayer));
    }

    /**
     * The method is static because it must run before the superclass constructor. The layer is
     * only captured by the Disabled lambda and is first dereferenced when that state is entered,
     * not while the machine is being built.
     */
    private static StateMachine createMachine(MuseOverlayIconLayer museOverlayIconLayer){

        try {
            final StateMachineModel.StateMachineModelBuilder machineBuilder = StateMachineModel.builder();
            machineBuilder.name("NoPermission");

            final StateModel.StateModelBuilder startBuilder = StateModel.builder().name("Start").kind(StateKind.Start)
                    .doAction((i,t)-> {
                        // Called when the state is entered.
                        LOG.d("********** SHOWING START ICON **********");
                    });

            final StateModel startState = startBuilder.build();

            final StateModel.StateModelBuilder disabledBuilder = StateModel.builder().name("Disabled").kind(StateKind.Simple)
                    .doAction((i,t)-> {
                        // Called when the state is entered.
                        LOG.d("********** DISABLING VIDEO RECORDING. **********");

                        // Show the state as Video Recording Disabled to the user
                        museOverlayIconLayer.getOverlayIcon().showErrorMessage(R.string.muse_disabled);

                    });

            final StateModel disabledState = disabledBuilder.build();

            machineBuilder.state(startState);
            machineBuilder.state(disabledState);

            final EventModel disabledEvent = new EventModel("Disabled");
            final EventModel disabledResolvedEvent = new EventModel("DisabledResolved");

            machineBuilder.event(disabledResolvedEvent);
            machineBuilder.event(disabledEvent);
            // These are the only two transitions, so any other event name sent while in Start or
            // Disabled has no transition defined here.
            machineBuilder.transition(new TransitionModel(startState, disabledState, disabledEvent));
            machineBuilder.transition(new TransitionModel(disabledState, startState, disabledResolvedEvent));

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
