/*
 * Holds one edge of the machine: source and target states, triggering event, kind, optional guard
 * and action. It can be made by the six-argument constructor, by the three-argument constructor
 * that fixes the kind as External and leaves guard and action null, or by the builder, which
 * forwards whatever it holds. There is no equals or hashCode override, so a machine's transition
 * set keeps each instance separately.
 */
package com.amazon.muse.statemachine.builder;

import com.amazon.muse.statemachine.definition.Action;
import com.amazon.muse.statemachine.definition.Condition;
import com.amazon.muse.statemachine.definition.Event;
import com.amazon.muse.statemachine.definition.State;
import com.amazon.muse.statemachine.definition.Transition;
import com.amazon.muse.statemachine.definition.TransitionKind;

/**
 * Model for state transition in the state machine.
 */
public class TransitionModel implements Transition {

    /**
     * Only constructors assign these fields, so a transition does not change after creation.
     */
    private State source;
    private State target;
    private Event triggerEvent;
    private TransitionKind kind;
    private Condition guard;
    private Action action;

    public static TransitionModelBuilder builder() {
        return new TransitionModelBuilder();
    }

    /**
     * Kind sits between source and target in the argument list; every value, null included, is
     * stored as given.
     */
    public TransitionModel(State source, TransitionKind kind, State target, Event triggerEvent, Condition guard, Action action) {
        this.source = source;
        this.kind = kind;
        this.target = target;
        this.triggerEvent = triggerEvent;
        this.guard = guard;
        this.action = action;
    }

    @Override
    public State getSource() {
        return this.source;
    }

    @Override
    public TransitionKind getKind() {
        return this.kind;
    }

    @Override
    public State getTarget() {
        return this.target;
    }

    @Override
    public Event getTriggerEvent() {
        return this.triggerEvent;
    }

    @Override
    public Condition getGuard() {
        return this.guard;
    }

    @Override
    public Action getAction() {
        return this.action;
    }

    public TransitionModel(State source, State target, Event triggerEvent) {
        this.source = source;
        this.target = target;
        this.triggerEvent = triggerEvent;
        // External is chosen here, whereas the six-argument path keeps whatever kind it is given.
        this.kind = TransitionKind.External;
    }

    // -- Builder Class ---------------------------------------------------------------------------------------------

    public static class TransitionModelBuilder {
        private State source;
        private TransitionKind kind;
        private State target;
        private Event triggerEvent;
        private Condition guard;
        private Action action;

        /**
         * Every field not set is passed on as null, kind included.
         */
        TransitionModelBuilder() {
        }

        public TransitionModel build() {
            // Arguments follow the six-argument constructor's order (source, kind, target); each
            // call returns a new instance.
            return new TransitionModel(source, kind, target, triggerEvent, guard, action);
        }

        public TransitionModelBuilder guard(Condition guard) {
            this.guard = guard;
            return this;
        }

        public TransitionModelBuilder kind(TransitionKind kind) {
            this.kind = kind;
            return this;
        }

        public TransitionModelBuilder action(Action action) {
            this.action = action;
            return this;
        }

        /**
         * Stored by reference; getTransitionsFrom matches sources with ==, so pass the same State
         * object registered with the machine.
         */
        public TransitionModelBuilder source(State source) {
            this.source = source;
            return this;
        }

        /**
         * Nothing checks that the target differs from the source, so self-transitions are allowed.
         */
        public TransitionModelBuilder target(State target) {
            this.target = target;
            return this;
        }

        @Override
        public String toString() {
            return "TransitionModel.TransitionModelBuilder(source=" + this.source + ", kind=" + this.kind + ", target=" + this.target + ", triggerEvent=" + this.triggerEvent + ", guard=" + this.guard + ", action=" + this.action + ")";
        }

        public TransitionModelBuilder triggerEvent(Event triggerEvent) {
            this.triggerEvent = triggerEvent;
            return this;
        }

    }

}
