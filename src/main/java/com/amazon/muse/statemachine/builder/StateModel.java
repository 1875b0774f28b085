/*
 * Plain holder for one state: name, kind, entry, do and exit actions and a timeout, built through
 * the nested builder. Nothing is validated, so unset references stay null and an unset timeout is
 * 0. The class does not override equals or hashCode, so sets and the machine's transition lookup
 * tell states apart by object identity.
 */
package com.amazon.muse.statemachine.builder;

import com.amazon.muse.statemachine.definition.Action;
import com.amazon.muse.statemachine.definition.State;
import com.amazon.muse.statemachine.definition.StateKind;

public class StateModel implements State {

    private String name;
    private StateKind kind;
    private Action entryAction;
    private Action doAction;
    private Action exitAction;
    /**
     * Milliseconds per the State contract; any long, negative included, is stored unchecked.
     */
    private long timeoutDuration;

    /**
     * Package-private so that states come from the builder.
     */
    StateModel(String name, StateKind kind, Action entryAction, Action doAction, Action exitAction, long timeoutDuration) {
        this.name = name;
        this.kind = kind;
        this.entryAction = entryAction;
        this.doAction = doAction;
        this.exitAction = exitAction;
        this.timeoutDuration = timeoutDuration;
    }

    public static StateModelBuilder builder() {
        return new StateModelBuilder();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public StateKind getKind() {
        return this.kind;
    }

    @Override
    public Action getEntryAction() {
        return this.entryAction;
    }

    @Override
    public Action getDoAction() {
        return this.doAction;
    }

    @Override
    public Action getExitAction() {
        return this.exitAction;
    }

    @Override
    public long getTimeoutDuration() { return this.timeoutDuration; }

    // -- Builder Class ---------------------------------------------------------------------------------------------

    public static class StateModelBuilder {
        private String name;
        private StateKind kind;
        private Action entryAction;
        private Action doAction;
        private Action exitAction;
        /**
         * Defaults to 0 when timeoutDuration is never called.
         */
        private long timeoutDuration;

        StateModelBuilder() {
        }

        /**
         * Each call yields a distinct object, so two builds from one builder are two different
         * states even with identical fields.
         */
        public StateModel build() {
            return new StateModel(name, kind, entryAction, doAction, exitAction, timeoutDuration);
        }

        public StateModelBuilder doAction(Action doAction) {
            this.doAction = doAction;
            return this;
        }

        public StateModelBuilder entryAction(Action entryAction) {
            this.entryAction = entryAction;
            return this;
        }

        public StateModelBuilder exitAction(Action exitAction) {
            this.exitAction = exitAction;
            return this;
        }

        /**
         * Kind is optional; a state built without it reports a null kind.
         */
        public StateModelBuilder kind(StateKind kind) {
            this.kind = kind;
            return this;
        }

        /**
         * The name is not checked for blankness or uniqueness; two states may share a name yet
         * remain distinct.
         */
        public StateModelBuilder name(String name) {
            this.name = name;
            return this;
        }

        public StateModelBuilder timeoutDuration(long timeoutDuration) {
            this.timeoutDuration = timeoutDuration;
            return this;
        }

        @Override
        public String toString() {
            return "StateModel.StateModelBuilder(name=" + this.name + ", kind=" + this.kind + ", entryAction=" + this.entryAction + ", doAction=" + this.doAction + ", exitAction=" + this.exitAction + ", timeoutDuration=" + this.timeoutDuration + ")";
        }

    }

}
