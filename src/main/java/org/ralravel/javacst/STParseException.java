package org.ralravel.javacst;

/**
 *  Base Exception thrown by the STclass parsing service of the langage
 */

public class STParseException extends Exception {

	public STParseException() {
		super();
	}

	/**
	 * @param message
	 */
	public STParseException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public STParseException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public STParseException(Throwable cause) {
		super(cause);
	}

}
