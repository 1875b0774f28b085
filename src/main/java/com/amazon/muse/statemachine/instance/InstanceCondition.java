package com.amazon.muse.statemachine.instance;

/**
 * Possible conditions for a StateMachineInstance.
 * 
 * @see StateMachineInstance
 */
public enum InstanceCondition {
    /**
     * Created until start(); Completed once a Final state is entered or a state without outgoing
     * transitions gets an event; InError when several transitions qualify.
     */
    Created, Active, InError, Completed

}
