/*
 * Contract for one edge: endpoints, trigger event, kind, guard, action.
 */
package com.amazon.muse.statemachine.definition;

public interface Transition {

    State getSource();

    State getTarget();

    Event getTriggerEvent();

    TransitionKind getKind();

    Condition getGuard();

    Action getAction();

}
