package org.ralravel.javacst.plugins;

/**
 * Thrown when a plug-in descriptor or a plug-in configuration is wrong.
 */
public class PluginConfigurationException extends PluginException {

	/**
	 * This is a PluginException, so a catch of PluginException also receives it.
	 */
	public PluginConfigurationException(String message) {
		super(message);
	}

	public PluginConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
