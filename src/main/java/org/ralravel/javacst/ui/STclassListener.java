package org.ralravel.javacst.ui;

import org.ralravel.javacst.Message;

/**
 * Receives the messages of STclass (the view part of the message manager).
 */
public interface STclassListener {

	/** a log, warning, debug or help message */
	public void proceedMessage(Message aMessage);

	/** an error message; the process ends after it */
	public void proceedError(String anError);

	/** the process ends */
	public void endOfProcess();
}
