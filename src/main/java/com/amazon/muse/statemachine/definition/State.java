package com.amazon.muse.statemachine.definition;

public interface State {

    /**
     * Name of state.
     *
     * @return Name of state
     */
    String getName();

    /**
     * State can have various kinds attributed to it.
     *
     * @return StateType enumeration
     */
    StateKind getKind();

    /**
     * Reference to action to be performed upon entry into the state.
     *
     * @return An action
     */
    Action getEntryAction();

    /**
     * Reference to action to be performed.
     *
     * @return An action
     */
    Action getDoAction();

    /**
     * Reference to action to be performed upon exit of the state.
     *
     * @return An action
     */
    Action getExitAction();

    /**
     * Timeout duration in milliseconds.
     *
     * @return The duration before an event will be generated
     */
    long getTimeoutDuration();

}
