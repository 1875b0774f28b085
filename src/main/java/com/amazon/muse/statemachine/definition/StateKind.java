package com.amazon.muse.statemachine.definition;

public enum StateKind {
    /**
     * Implicit state upon the creation of the machine (for most instances) - starting near nothing.
     **/
    Start,
    /**
     * Represents an intermediate state which means that we have state to save and later work against.
     **/
    Simple,
    /**
     * State that after duration should be moved out of
     **/
    Timeout,
    /**
     * When the last stage is reached and there is no other transitions available at the state.
     **/
    Final,
    /**
     * An errored state.
     */
    Error
}
