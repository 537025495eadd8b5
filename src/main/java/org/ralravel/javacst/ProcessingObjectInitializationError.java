package org.ralravel.javacst;

/**
 * a ProcessingObjectInitializationError ( classes who manage workspace
 * information )
 */
public class ProcessingObjectInitializationError extends Error {

	public ProcessingObjectInitializationError() {
		super();
	}

	/**
	 * @param message
	 */
	public ProcessingObjectInitializationError(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ProcessingObjectInitializationError(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public ProcessingObjectInitializationError(Throwable cause) {
		super(cause);
	}

	
}
