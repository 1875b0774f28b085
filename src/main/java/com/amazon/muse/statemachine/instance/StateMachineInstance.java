package com.amazon.muse.statemachine.instance;

/**
 * Framework representation of a single running state machine.
 */
public interface StateMachineInstance {
}
