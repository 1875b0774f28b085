package com.amazon.muse.statemachine.definition;

import com.amazon.muse.statemachine.instance.StateMachineInstance;

/**
 * Acts as a transition guard; TransitionModel may leave it null.
 */
public interface Condition {
    /**
     * Returns boolean value evaluated by the code implemented by user.
     *
     * @param stateMachineInstance - State machine instance
     * @return - Evaluted condition as boolean value true or false
     */
    boolean evaluate(StateMachineInstance stateMachineInstance);
}
