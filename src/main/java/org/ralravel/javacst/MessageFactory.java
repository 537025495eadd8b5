package org.ralravel.javacst;

/**
 * see STclass messages
 */
public class MessageFactory {

	/**
	 * display a help message
	 * 
	 * @param aMsg the message to log
	 * @param aSource the object which logged the message
	 */
	public static void help(String aMsg, Object aSource) {

		MessageManager.getHandle().addMessage(new Message(Message.HELP_MESSAGE, aMsg, aSource));
	}

	/**
	 * log a message (write it in the appropriate output)
	 * 
	 * @param aMsg the message to log
	 * @param aSource the object which logged the message
	 */
	public static void logMessage(String aMsg, Object aSource) {

		log(aMsg, aSource);
	}

	/**
	 * log a message (write it in the appropriate output)
	 * 
	 * @param aMsg the message to log
	 * @param aSource the object which logged the message
	 */
	public static void log(String aMsg, Object aSource) {

		MessageManager.getHandle().addMessage(new Message(Message.LOG_MESSAGE, aMsg, aSource));
	}
	
	/**
	 * warning message (unless warnings are disabled)
	 * 
	 * @param aMsg
	 *            the message itself
	 * @param aSource
	 *            the object source of the message
	 */
	public static void warningMessage(String aMsg, Object aSource) {

		warning(aMsg, aSource);
	}

	/**
	 * warning message (unless warnings are disabled)
	 * 
	 * @param aMsg
	 *            the message itself
	 * @param aSource
	 *            the object source of the message
	 */
	public static void warning(String aMsg, Object aSource) {

		// The "nowarning" option suppresses warnings here, before they reach the manager.
		if (!Options.getHandle().isSet("nowarning"))
			MessageManager.getHandle().addMessage(new Message(Message.WARNING_MESSAGE, aMsg, aSource));
	}

	/**
	 * a debug message (if started in debug mode)
	 * 
	 * @param aMsg
	 *            the message itself
	 * @param aSource
	 *            the object source of the message
	 */
	public static void debugMessage(String aMsg, Object aSource) {

		debug(aMsg, aSource);
	}

	/**
	 * a debug message (if started in debug mode)
	 * 
	 * @param aMsg
	 *            the message itself
	 * @param aSource
	 *            the object source of the message
	 */
	public static void debug(String aMsg, Object aSource) {

		// Debug messages are dropped entirely unless debug mode is set, so building the
		// text still costs time even when discarded.
		if (Options.getHandle().isSet("debug.mode"))
			MessageManager.getHandle().addMessage(new Message(Message.DEBUG_MESSAGE, aMsg, aSource));
	}

	/**
	 * Gestion des messages d'erreurs : on envoie le message et on arrête
	 * le programme
	 */
	public static void error(String aMsg, Object aSource) {

		MessageManager.getHandle().errorMessage(aMsg);
	}

}
