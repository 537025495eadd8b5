package org.ralravel.javacst;

import org.ralravel.javacst.ui.MonUi;

/**
 * The launching class which starts
 * the STClass analysis.
 */
public class Java2O2cm {

/**
 * The main method. It launches the entire process.
 *
 */
public static void main(String[] args)
{
  STClassAPI api = STClassAPI.getHandle();

/* Use the current directory as STClass home */
	System.setProperty("stclass.home", "./");

	if (args.length ==0)
	{
		// With no arguments, "-help" is passed on.
		args = new String[1];
		args[0]="-help";
	}

	int index=0;
	// The array holds the two fixed flags followed by every user argument.
	String[] arguments=new String[args.length+2];

 /* Set non-interactive mode */
 	arguments[index]="-ngi";
	index++;
 /* Set silent mode */
 	arguments[index]="-quiet";
	index++;
	System.arraycopy(args, 0, arguments, index, args.length);


	api.setSTClassListener(new MonUi());
	api.setOptions(arguments);

	/* check some options before processing */
  if ((Options.getHandle().getFilesToAnalyse()).length ==0 )
	{
    // Exit code 0 is used even when nothing was found to analyse.
    MessageFactory.warningMessage("No files to analyse.", Java2O2cm.class);
		System.exit(0);
	}


	api.stclassProcess();

}

}
