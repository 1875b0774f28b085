package com.amazon.muse.statemachine.instance;

/**
 * Wrapper implementation of <code>StateMachineInstance</code> handed to actions.
 */
public class SafeStateMachineInstance implements StateMachineInstance {
    /**
     * Actions are handed this wrapper; it keeps no reference to the wrapped instance.
     */
    public SafeStateMachineInstance(final StateMachineInstance wrapped) {
        // the wrapped instance is not kept
    }
}
