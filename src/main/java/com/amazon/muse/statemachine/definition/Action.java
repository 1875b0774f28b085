package com.amazon.muse.statemachine.definition;

import com.amazon.muse.statemachine.instance.StateMachineInstance;

public interface Action {

    /**
     * Method to run which ever custom code implementation requires. Note that the {@link StateMachine} definition
     * has no knowledge of any custom data attached to instances. The {@link StateMachineInstance} must implement
     * the correct interface to provide access to that data or providing some form of convenience method to run through
     * the data.
     *
     * @param stateMachineInstance State machine instance
     */
    void run(StateMachineInstance stateMachineInstance, Transition transition);

}
