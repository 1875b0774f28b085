package com.amazon.muse.statemachine.exception;

/**
 * Indicate that an action attempted an illegal operation on the owning
 * StateMachineInstance.
 */
public class IllegalStateMachineAccessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Construct an exception with a message.
     * 
     * @param text message string
     */
    public IllegalStateMachineAccessException(final String text) {
        // Unchecked, so actions can throw it without declaring it; the instance logs it under an
        // IllegalAction metric and continues.
        super(text);
    }
}
