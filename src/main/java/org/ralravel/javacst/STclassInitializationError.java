package org.ralravel.javacst;

/**
 * a STclassInitializationError (are thrown when errors occur during initialization of
 *                       STclass api)
 * 
 */
public class STclassInitializationError extends Error {

	public STclassInitializationError() {
		super();
	}

	/**
	 * @param message
	 */
	public STclassInitializationError(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public STclassInitializationError(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public STclassInitializationError(Throwable cause) {
		super(cause);
	}

}
