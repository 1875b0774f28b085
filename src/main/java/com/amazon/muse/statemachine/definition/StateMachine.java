/*
 * Read-only contract for a machine's name, states and outgoing transitions.
 */
package com.amazon.muse.statemachine.definition;

import java.util.Set;

public interface StateMachine {

    String getName();

    Set<State> getStates();

    Set<Transition> getTransitionsFrom(State sourceState);

}
