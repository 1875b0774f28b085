package com.amazon.muse.statemachine.exception;

import java.util.List;

/**
 * Exception thrown for errors in a state machine definition.
 */
public class StateMachineDefinitionException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private final List<String> validationErrors;

	/**
	 * Construct exception with an error message.
	 * 
	 * @param message error message
	 */
	public StateMachineDefinitionException(String message) {
		super(message);
		// The message-only and wrapping constructors leave the list null, so getValidationErrors()
		// returns null for them, not an empty list.
		this.validationErrors = null;
	}

	/**
	 * Construct exception with the errors from a validation failure.
	 * 
	 * @param validationErrors list of error messages
	 */
	public StateMachineDefinitionException(List<String> validationErrors) {
		super("StateMachine failed to validate, call getValidationErrors() to retrieve error messages");
		// The list reference is stored as passed; the fixed message tells callers to read it
		// through getValidationErrors().
		this.validationErrors = validationErrors;
	}
	
	/**
	 * Construct exception wrapping another throwable.
	 * 
	 * @param message error message
	 * @param cause wrapping throwable
	 */
	public StateMachineDefinitionException(String message, Throwable cause) {
		super(message, cause);
		this.validationErrors = null;
	}
	
	/**
	 * Retrieve list of validation errors or null if none.
	 * 
	 * @return list of errors
	 */
	public List<String> getValidationErrors() {
		return validationErrors;
	}
}
