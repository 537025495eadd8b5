package org.ralravel.lib;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Splits a command line into options (-name [value]) and other arguments.
 * A name is a short option name or a full property name; a boolean option
 * takes the value "on", any other known option takes the next argument.
 * An unknown option is kept with the value "on".
 */
public class CmdLineAnalyser {

	private String[] args;
	private Options options;
	private Properties optProperties = new Properties();
	private ArrayList<String> others = new ArrayList<String>();

	public CmdLineAnalyser(String[] someArgs, Options someOptions) {
		args = someArgs;
		options = someOptions;
	}

	/**
	 * analyse the command line
	 * @throws ArgSyntaxError if an option lacks its value
	 */
	public void analyse() throws ArgSyntaxError {
		String errors = "";
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			// A lone "-" is not an option; it is kept as an ordinary argument.
			if (arg.length() > 1 && arg.startsWith("-")) {
				String name = arg.substring(1);
				boolean known = options.hasProperty(name) || options.hasOption(name);
				// An unknown option never takes the next argument, so "-nosuch A.java" keeps
				// A.java as an other argument.
				if (!known || options.isBoolean(name)) {
					optProperties.setProperty(name, Options.ON_VALUE);
				} else if (i + 1 < args.length) {
					i++;
					// If the option is repeated, the later value replaces the earlier one.
					optProperties.setProperty(name, args[i]);
				} else {
					// Errors are collected, so one ArgSyntaxError lists every option lacking its
					// value.
					errors += "  option '" + arg + "' needs a value\n";
				}
			} else {
				others.add(arg);
			}
		}
		if (!errors.equals("")) {
			throw new ArgSyntaxError(errors);
		}
	}

	/**
	 * @return the options found, by the name given on the command line
	 */
	public Properties options() {
		return optProperties;
	}

	/**
	 * @return the other arguments, in order
	 */
	public ArrayList<String> otherArgs() {
		return others;
	}
}
