/*
 * Writes each message's text to standard output and each error, prefixed with "ERROR : ", to
 * standard error, then flushes output at the end.
 */
package org.ralravel.javacst.ui;

import org.ralravel.javacst.Message;

/**
 * Prints the STclass messages on the console.
 */
public class TextUi implements STclassListener {

	public void proceedMessage(Message aMessage) {
		System.out.println(aMessage.toString());
	}

	public void proceedError(String anError) {
		System.err.println("ERROR : " + anError);
	}

	public void endOfProcess() {
		System.out.flush();
	}
}
