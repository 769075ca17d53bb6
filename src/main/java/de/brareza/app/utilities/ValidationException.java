/*
 * Checked exception that signals a failed validation, created with or without a detail message.
 */
package de.brareza.app.utilities;

/**
 * Exception for validation failures.
 *
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException() {
		super();
	}

	public ValidationException(String message) {
		super(message);
	}

}
