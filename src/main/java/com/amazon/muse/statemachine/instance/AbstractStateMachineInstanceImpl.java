package com.amazon.muse.statemachine.instance;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.statemachine.builder.EventModel;
import com.amazon.muse.statemachine.definition.Action;
import com.amazon.muse.statemachine.definition.Event;
import com.amazon.muse.statemachine.definition.State;
import com.amazon.muse.statemachine.definition.StateKind;
import com.amazon.muse.statemachine.definition.StateMachine;
import com.amazon.muse.statemachine.definition.Transition;
import com.amazon.muse.statemachine.definition.TransitionKind;
import com.amazon.muse.statemachine.exception.IllegalStateMachineAccessException;
import com.amazon.muse.statemachine.exception.StateMachineDefinitionException;
import com.amazon.muse.statemachine.exception.StateTransitionException;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Partial implementation of StateMachineInstance.
 */
public abstract class AbstractStateMachineInstanceImpl implements
		StateMachineInstance {
	private static final MuseLog LOG = Logger.getLogger(AbstractStateMachineInstanceImpl.class);
	
	/** State machine definition reference. */
	protected final StateMachine definition;

	/** Start state for this state machine, cached. */
	protected State startState;

	/** Current state for this state machine. */
	protected State currentState;

	/** Current condition for this state machine. */
	protected InstanceCondition condition;

	/**
	 * Construct new partial implementation.
	 * 
	 * @param definition state machine definition
	 */
	public AbstractStateMachineInstanceImpl(final StateMachine definition) {
		Validate.notNull(definition, "StateMachine definition may not be null");
		
		this.definition = definition;

		// get the start state from the definition
		for (State s : definition.getStates()) {
			// If several Start states exist, the last one found wins; with none, startState stays
			// null and start() throws NullPointerException when setCurrentState logs its name.
			if (s.getKind() == StateKind.Start) {
				this.startState = s;
			}
		}

		// we can start off in Created
		this.condition = InstanceCondition.Created;
	}

	public StateMachine getDefinition() {
		return this.definition;
	}

	public State getCurrentState() {
		return currentState;
	}

	public State start() {
		// we must start from created
		if (condition != InstanceCondition.Created) {
			LOG.i("Start should be called only when instance condition is Created.");
			throw new StateTransitionException("Start should be called only when instance condition is Created");
		}

		// move us to the start state
		setCurrentState(startState, null);

		// note we are now active
		this.condition = InstanceCondition.Active;

		return startState;
	}

	/**
	 * Set the current state of the state machine to a new state, running the
	 * exit action of the old state and the entry and do actions of the new one.
	 * This method is <i>not</i> synchronized.
	 * 
	 * @param newState the new state
	 * @param transition the transition that triggered the state change (might be null)
	 */
	protected void setCurrentState(final State newState,
			final Transition transition) {
		// Order: the old state's exit action, then the field switch, then entry and do, then the
		// Final check; actions see the new state from entry on.
		State oldState = getCurrentState();
		// if we are already in a state, leave it
		if (oldState != null && oldState.getExitAction() != null) {
			runActionBehavior("exit", oldState.getExitAction(), transition);
		}

		LOG.d("Setting current state to " + newState.getName());
		// note we are in the new state
		this.currentState = newState;

		if (currentState.getEntryAction() != null) {
			runActionBehavior("entry", currentState.getEntryAction(), transition);
		}

		if (currentState.getDoAction() != null) {
			runActionBehavior("do", currentState.getDoAction(), transition);
		}

		// if we just entered a final state, note that we're reached the final
		// state of the machine
		if (currentState.getKind() == StateKind.Final) {
			machineComplete();
		}
	}

	/**
	 * Each action gets a new SafeStateMachineInstance, not this; every Throwable, Errors included,
	 * is logged and swallowed, so a failing action never stops the state change.
	 */
	private void runActionBehavior(String kind, Action action, Transition transition) {
		try {
			LOG.d(String.format("Invoking %s behavior '%s'", kind, action.getClass().getName()));
			action.run(new SafeStateMachineInstance(this), transition);
		} catch (IllegalStateMachineAccessException e) {
			LOG.w("Event handler performed an illegal action on owning state machine", e, new Metric(MetricNS.STATE_MACHINE, MetricResult.ERROR, "IllegalAction"));
		} catch (Throwable e) {
			// action failures are logged and ignored
			LOG.w(String.format("%s behavior '%s' threw exception, ignoring", kind, action.getClass().getName()), e, new Metric(MetricNS.STATE_MACHINE, MetricResult.ERROR, "ExceptionExecutingAction"));
		}
	}

	/**
	 * Note the state machine has reached it's final state. Can be overridden by
	 * derived class for extra actions. This method is <i>not</i> synchronized.
	 */
	protected void machineComplete() {
		// machine is no longer runnable
		this.condition = InstanceCondition.Completed;
	}

	/**
	 * checkState runs before the null check; InError instances still pass it and accept events.
	 */
	public State handleEvent(final Event event) throws StateTransitionException {
		checkState();
		Validate.notNull(event, "Event may not be null");
		return internalHandleEvent(event);
	}

	public State handleEvent(final String name) throws StateTransitionException, StateMachineDefinitionException {
		checkState();
		Validate.notNull(name, "Event may not be null");
		
		// The event is built fresh from the name, so it only matches a transition whose trigger
		// equals() it.
		return internalHandleEvent(new EventModel(name));
	}
	
	private State internalHandleEvent(Event event) throws StateTransitionException {
		State runningFromState = getCurrentState();
		LOG.d("Transitioning from current state " + runningFromState.getName() + " for Event " + event.getName());
		
		// A state with no outgoing transitions completes the machine on any event and the current
		// state stays unchanged.
		if (definition.getTransitionsFrom(runningFromState).isEmpty()) {
			machineComplete();
		} else {
			// no matching transition leaves the state unchanged
			Transition transition = findTransition(event);
			if (transition == null) {
				return currentState;
			}

			performTransition(runningFromState, transition);
		}

		return currentState;
	}
	
	/**
	 * Perform a transition: run its action, then move to its target unless
	 * the transition is internal.
	 * @param runningFromState state the transition starts from
	 * @param transition transition to perform
	 */
	private void performTransition(State runningFromState, Transition transition) {
		// The transition action runs before the source state's exit action and the target's entry
		// action.
		if (transition.getAction() != null) {
			// run the action for this transition
			try {
				LOG.v(String.format("Invoking transition behavior %s", transition.getAction().getClass().getName()));
				transition.getAction().run(new SafeStateMachineInstance(this), transition);
			} catch (IllegalStateMachineAccessException e) {
				LOG.w("Event handler performed an illegal action on owning state machine", e, new Metric(MetricNS.STATE_MACHINE, MetricResult.ERROR, "IllegalAction"));
			} catch (Throwable e) {
				// action failures are logged and ignored
				LOG.w(String.format("Transition behavior '%s' throw exception, ignoring", transition.getAction().getClass().getName()), e, new Metric(MetricNS.STATE_MACHINE, MetricResult.ERROR, "ExceptionWhileTransitioning"));
			}
		}
		
		// internal transitions do not change the current state
		if (transition.getKind() != TransitionKind.Internal) {
			setCurrentState(transition.getTarget(), transition);
		}
		
		LOG.d("Transitioned to state " + transition.getTarget().getName());
	}

	/**
	 * Only Created, Completed or a Final current state block events; InError does not. Throws
	 * IllegalStateException, not StateTransitionException.
	 */
	private void checkState() {
		// check to see if our state machine is okay to transition
		if (condition == InstanceCondition.Created || condition == InstanceCondition.Completed) {
			LOG.w("Cannot handle event in either created or completed state.", 
					new Metric(MetricNS.STATE_MACHINE, MetricResult.ERROR, "IllegalStateTransition"));
			throw new IllegalStateException("Cannot handle event in either Created or Completed condition.");
		}

		// check to see if the current state is a final state
		if (getCurrentState().getKind() == StateKind.Final) {
			LOG.w("Cannot handle event in Final state.", 
					new Metric(MetricNS.STATE_MACHINE, MetricResult.ERROR, "IllegalStateTransition"));
			throw new IllegalStateException("Final states may not handle events.");
		}
	}
	
	/**
	 * Find the transition for an event. If more than one transition qualifies,
	 * the condition becomes InError and a StateTransitionException is thrown.
	 * 
	 * Returns <code>null</code> if no transition was found.
	 * 
	 * @param event event to handle, or null for completion transitions
	 * @return the single qualifying transition, or null
	 * @throws StateTransitionException if multiple transitions qualify
	 */
	protected Transition findTransition(Event event) throws StateTransitionException {
		// construct a list of candidate transitions for this event given
		// our current state
		List<Transition> candidateTransitions = new LinkedList<Transition>();
		State searchState = getCurrentState();
		
		if (event != null) {
			// only evaluate transitions that match the event
			for (Transition t : definition.getTransitionsFrom(searchState)) {
				if (event.equals(t.getTriggerEvent())) {
					// pass the event's message on to the trigger event
					t.getTriggerEvent().setMessage(event.getMessage());
					if (t.getGuard() != null) {
						// Guards receive this instance directly, not a SafeStateMachineInstance
						// wrapper.
						if (t.getGuard().evaluate(this)) {
							candidateTransitions.add(t);
						}
					} else {
						candidateTransitions.add(t);
					}
				}
			}
		} else {
			// search for completion transitions, i.e. transitions that do not
			// require a trigger event
			for (Transition t : definition.getTransitionsFrom(searchState)) {
				if (t.getTriggerEvent() != null) {
					continue;
				}
				
				// only consider transitions that (a) have no guard or (b) have
				// a guard that is true
				if (t.getGuard() != null) {
					if (t.getGuard().evaluate(this)) {
						candidateTransitions.add(t);
					}
				} else {
					// no guard - always gets consideration 
					candidateTransitions.add(t);
				}
			}
		}
		// Exactly one candidate is required; guarded and unguarded matches count alike, so two
		// true guards also lead to InError.
		if (candidateTransitions.size() == 1) {
			return candidateTransitions.get(0);
		}

		if (!candidateTransitions.isEmpty()) {
			// we found multiple transitions
			LOG.w("Multiple unguarded transition for current state", new Metric(MetricNS.STATE_MACHINE, MetricResult.ERROR, "MultipleUnguardedTransitions"));
			condition = InstanceCondition.InError;
			throw new StateTransitionException("Multiple unguarded transition for current state");
		}
		
		// if we had none, then we have nothing to do
		LOG.v("No unguarded transition for current state");
		return null;
	}
}
