package de.brareza.app.parsers;

/**
 * This class provides an exception for the {@link de.brareza.app.parsers.Lotto24Parser}
 *
 */
public class Lotto24ParserException extends Exception {

	/**
	 * This constructor creates a new {@link de.brareza.app.parsers.Lotto24ParserException}
	 */
	public Lotto24ParserException(){
		super();
	}

	/**
	 * This constructor creates a new {@link de.brareza.app.parsers.Lotto24ParserException}
	 * @param message the detailed error message.
	 */
	public Lotto24ParserException( String message ){
		// The message is kept for logs and getMessage.
		super( message );
	}

	/**
	 * This constructor creates a new {@link de.brareza.app.parsers.Lotto24ParserException}
	 * @param message the detailed error message.
	 * @param cause the exception that caused this exception to be thrown.
	 */
	public Lotto24ParserException( String message , Throwable cause ){
		// Keeps the underlying exception as the cause, so its stack trace is included when this
		// exception is logged.
		super( message , cause );
	}

	/** Serial version UID */
	private static final long serialVersionUID = 1;
}
