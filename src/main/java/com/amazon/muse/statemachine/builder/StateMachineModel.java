/*
 * Describes a state machine as a name, a set of states and a set of transitions, assembled through
 * the nested builder. Callers get a builder from builder(), add elements one at a time with state,
 * event, transition and name, then call build(), which turns each accumulated list into an
 * unmodifiable set. Queries scan the transition set: getTransitionsFrom picks the transitions
 * whose source is the very same State object passed in.
 */
package com.amazon.muse.statemachine.builder;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.statemachine.definition.Event;
import com.amazon.muse.statemachine.definition.State;
import com.amazon.muse.statemachine.definition.StateMachine;
import com.amazon.muse.statemachine.definition.Transition;

import java.util.HashSet;
import java.util.Set;

public class StateMachineModel implements StateMachine {
    private static final MuseLog LOGGER = Logger.getLogger(StateMachineModel.class);

    private String name;
    private Set<State> states;
    private Set<Transition> transitions;

    /**
     * Package-private so that models come from the builder; the sets are stored as handed over.
     */
    StateMachineModel(String name, Set<State> states, Set<Event> events, Set<Transition> transitions) {
        this.name = name;
        this.states = states;
        this.transitions = transitions;
    }

    public static StateMachineModelBuilder builder() {
        return new StateMachineModelBuilder();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<State> getStates() {
        return states;
    }

    @Override
    public Set<Transition> getTransitionsFrom(State state) {
        // A fresh HashSet on each call, empty when nothing matches, so callers may change it
        // without touching the model.
        Set<Transition> to = new HashSet<>();
        for (Transition transition: transitions) {
            // Reference comparison: a separately built state with the same name and kind does not
            // match, so transitions must share the State instances registered with the machine.
            if (transition.getSource() == state)
                to.add(transition);
        }
        return to;
    }

    // -- Builder Class ---------------------------------------------------------------------------------------------

    public static class StateMachineModelBuilder {
        private String name;
        /**
         * Lists keep insertion order and duplicates until build(); each stays null until its first
         * add.
         */
        private java.util.ArrayList<State> states;
        private java.util.ArrayList<Event> events;
        private java.util.ArrayList<Transition> transitions;

        StateMachineModelBuilder() {
        }

        @SuppressWarnings("Duplicates")
        public StateMachineModel build() {
            java.util.Set<State> states;
            // A null or empty list gives the shared empty set, one element gives a singleton, and
            // larger lists give a copied LinkedHashSet; all three results are unmodifiable.
            switch (this.states == null ? 0 : this.states.size()) {
                case 0:
                    states = java.util.Collections.emptySet();
                    break;
                case 1:
                    states = java.util.Collections.singleton(this.states.get(0));
                    break;
                default:
                    // Capacity is sized so the default 0.75 load factor holds every element
                    // without rehashing: 6 states give 1 + 6 + 3/3 = 8, and 8 * 0.75 = 6; 2 states
                    // give 1 + 2 + (-1)/3 = 3, since integer division truncates toward zero. Sizes
                    // of 2^30 or more fall back to Integer.MAX_VALUE. Duplicates collapse by
                    // equals, keeping first-insertion order.
                    states = new java.util.LinkedHashSet<>(this.states.size() < 1073741824 ? 1 + this.states.size() + (this.states.size() - 3) / 3 : java.lang.Integer.MAX_VALUE);
                    states.addAll(this.states);
                    states = java.util.Collections.unmodifiableSet(states);
            }

            java.util.Set<Event> events;
            switch (this.events == null ? 0 : this.events.size()) {
                case 0:
                    events = java.util.Collections.emptySet();
                    break;
                case 1:
                    events = java.util.Collections.singleton(this.events.get(0));
                    break;
                default:
                    events = new java.util.LinkedHashSet<>(this.events.size() < 1073741824 ? 1 + this.events.size() + (this.events.size() - 3) / 3 : java.lang.Integer.MAX_VALUE);
                    events.addAll(this.events);
                    events = java.util.Collections.unmodifiableSet(events);
            }

            java.util.Set<Transition> transitions;
            switch (this.transitions == null ? 0 : this.transitions.size()) {
                case 0:
                    transitions = java.util.Collections.emptySet();
                    break;
                case 1:
                    transitions = java.util.Collections.singleton(this.transitions.get(0));
                    break;
                default:
                    transitions = new java.util.LinkedHashSet<>(this.transitions.size() < 1073741824 ? 1 + this.transitions.size() + (this.transitions.size() - 3) / 3 : java.lang.Integer.MAX_VALUE);
                    transitions.addAll(this.transitions);
                    transitions = java.util.Collections.unmodifiableSet(transitions);
            }

            // The builder's lists are left untouched, so build() can run again and each model gets
            // its own sets.
            return new StateMachineModel(name, states, events, transitions);
        }

        public StateMachineModelBuilder event(Event event) {
            // The list is created on first use; a null argument is stored as an element like any
            // other.
            if (this.events == null) this.events = new java.util.ArrayList<>();
            this.events.add(event);
            return this;
        }

        public StateMachineModelBuilder name(String name) {
            this.name = name;
            return this;
        }

        public StateMachineModelBuilder state(State state) {
            if (this.states == null) this.states = new java.util.ArrayList<>();
            this.states.add(state);
            return this;
        }

        @Override
        public String toString() {
            return "StateMachineModel.StateMachineModelBuilder(name=" + this.name + ", states=" + this.states + ", events=" + this.events + ", transitions=" + this.transitions + ")";
        }

        public StateMachineModelBuilder transition(Transition transition) {
            if (this.transitions == null) this.transitions = new java.util.ArrayList<>();
            this.transitions.add(transition);
            return this;
        }
    }
}
