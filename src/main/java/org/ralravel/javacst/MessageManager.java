package org.ralravel.javacst;

import org.ralravel.javacst.ui.STclassListener;
import org.ralravel.javacst.ui.TextUi;

/**
 * manage messages on STclass events
 */
public class MessageManager {
	
	/**
	 * Messages container, model part of the MVC architecture
	 */
	private static MessageManager instance = null;
	
	/** the STclassListener */
	private STclassListener listener;

	/**
	 * prevent unwanted instanciation
	 */
	private MessageManager() {
	}

	/**
	 * singleton
	 * 
	 * @return the singleton
	 */
	public static MessageManager getHandle() {
		// Lazy creation without synchronization; a text UI is installed by default so messages
		// sent before any listener is set still have a target.
		if (instance == null) {
			instance = new MessageManager();
			instance.setSTclassListener(new TextUi());
		}
		return instance;
	}


	/**
	 * attach a listener to this
	 * 
	 * @param aListener
	 */
	void setSTclassListener(STclassListener aListener) {

		listener = aListener;
	}

	/**
	 * Pass a message to the listener, unless in silent mode
	 * 
	 * @param aMessage the message to pass 
	 */
	protected void addMessage(Message aMessage) {

		// Silent mode hides ordinary messages only; errorMessage below bypasses this check and is
		// always shown.
		if (!Options.getHandle().isSet("silent.mode"))
			listener.proceedMessage(aMessage);
	}

	/**
	 * Message d'erreur on reçoit une exception. On envoie son message
	 * 
	 * @param anError
	 *            l'erreur
	 */
	protected void errorMessage(Throwable anError) {

		String msg;

		// The error's own message can be null (for example an exception created without one); null
		// is then passed on to the listener.
		msg = anError.getMessage();
		listener.proceedError(msg);
		listener.endOfProcess();
		// Errors are fatal: the listener is closed first so it can flush output, then the process
		// ends with status 1.
		System.exit(1);
	}

	/**
	 * Message d'erreur : on envoie le message puis on arrête le programme
	 * 
	 * @param errorMessage
	 *            message d'erreur
	 */
	protected void errorMessage(String errorMessage) {

		listener.proceedError(errorMessage);		
		listener.endOfProcess();
		System.exit(1);
	}

	/**
	 * Message en fin de process à passer immédiatement
	 *
	 * @param aString le message
	 */
	public void endMessage(String aString) {

		// Logged before endOfProcess so the final line is delivered while the listener is still
		// open; it is still suppressed in silent mode.
		MessageFactory.logMessage(aString, this);
		listener.endOfProcess();
	}
}
