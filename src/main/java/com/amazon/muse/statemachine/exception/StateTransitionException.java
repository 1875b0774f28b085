package com.amazon.muse.statemachine.exception;

/**
 * Indicate that there was an error when changing state.
 */
public class StateTransitionException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Construct an exception with a message.
	 * 
	 * @param text error message
	 */
	public StateTransitionException(final String text) {
		// Extends IllegalArgumentException, so it is unchecked and any handler catching
		// IllegalArgumentException also catches transition failures.
		super(text);
	}
	
	/**
	 * Construct an exception as a wrapper around an existing throwable.
	 * 
	 * @param text error message
	 * @param inner wrapped throwable
	 */
	public StateTransitionException(final String text, final Throwable inner) {
		super(text, inner);
	}
}
