/*
 * Runs one command-line compilation: it takes the API singleton, attaches the MonUi listener,
 * parses the arguments into options, logs the version and the contract mode, lists the files to
 * analyse in debug mode, then starts the processing.
 */
package org.ralravel.javacst;

import java.io.File;

import org.ralravel.javacst.ui.MonUi;

/**
 * main class for javastc
 * 
 */
public class Main {

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {

		STClassAPI api = STClassAPI.getHandle();

		api.setSTClassListener(new MonUi());
		// Must run before any logging, because Options.getHandle() stays null until this call and
		// every message checks an option through it.
		api.setOptions(args);

		Options stcOpt = Options.getHandle();

		MessageFactory.log("\nSTclass, version " + stcOpt.getPropertyValue("stc.version"), Main.class);

		String msg; 
		if (stcOpt.isSet("library.mode"))
			msg = "for INTEGRATION (or Libraries),\n\twith only preconditions expanded";
		else if (stcOpt.isSet("final.mode"))
			msg = "in final mode,\n\tnot any contracts nor tests are expanded";
		else
			msg = "for VERIFICATION and VALIDATION,\n\twith all contracts and tests expanded";
		MessageFactory.log("\nCompile " + msg, Main.class);

		 {
			StringBuilder listFiles = new StringBuilder();
			listFiles.append("files to analyse : \n");
			File[] tabFile = stcOpt.getFilesToAnalyse();
			for (File aFile : tabFile) {
				listFiles.append(aFile.getPath() + "\n");
			}
			MessageFactory.debug(listFiles.toString(), Main.class);
		}

		api.stclassProcess();

	}
}
