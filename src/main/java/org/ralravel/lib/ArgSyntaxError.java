package org.ralravel.lib;

/**
 * Thrown when the command line does not follow the option syntax.
 */
public class ArgSyntaxError extends Exception {

	/**
	 * The message can hold several lines, one per option lacking its value.
	 */
	public ArgSyntaxError(String message) {
		super(message);
	}
}
