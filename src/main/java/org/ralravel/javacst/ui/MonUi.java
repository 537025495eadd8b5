package org.ralravel.javacst.ui;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.ralravel.javacst.Message;

/**
 * The console user interface of the javastc commands: prints the messages
 * and, in debug mode, writes the debug messages into './debugs.out'.
 */
public class MonUi extends TextUi {

	/** opened on the first debug message (debug messages are only sent in debug mode) */
	private PrintStream debugs = null;

	public void proceedMessage(Message aMessage) {
		super.proceedMessage(aMessage);
		// The base class has already printed the message; a debug message is also written to the
		// file.
		if (aMessage.getType() == Message.DEBUG_MESSAGE) {
			try {
				if (debugs == null)
					debugs = new PrintStream(new FileOutputStream("debugs.out"), true);
				debugs.println(aMessage.getSource() + ": " + aMessage.getMessage());
			} catch (FileNotFoundException e) {
				// debugs stays null here, so the next debug message tries to open the file again.
				System.err.println("debugs.out cannot be written: " + e.getMessage());
			}
		}
	}

	public void endOfProcess() {
		super.endOfProcess();
		if (debugs != null)
			debugs.close();
	}
}
