package com.amazon.muse.statemachine.definition;

/**
 * The three-argument TransitionModel constructor sets External; its builder leaves kind null unless
 * it is set.
 */
public enum TransitionKind {

    /** The transition moves the state machine out of the source state. Switching, entry and exit actions will be executed.*/
    External,
    /** THe transition describes a reaction from the source state without moving state machine out of the source state.*/
    Internal,
    /** Timeout transition.*/
    Timed

}
