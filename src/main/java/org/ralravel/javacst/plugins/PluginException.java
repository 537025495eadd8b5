package org.ralravel.javacst.plugins;

/**
 * Thrown by a plug-in when its launch or its application fails.
 */
public class PluginException extends Exception {

	public PluginException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause, so its stack trace is printed with this one.
	 */
	public PluginException(String message, Throwable cause) {
		super(message, cause);
	}
}
