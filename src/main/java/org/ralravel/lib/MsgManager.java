package org.ralravel.lib;

/**
 * Prints the messages of the library (options analysis) on the console,
 * filtered by a visibility level (Singleton pattern).
 */
public class MsgManager {

	/** levels of the message kinds: a message is shown when its level is at least the visibility level */
	public static final int DEBUG_LEVEL = 0;
	/**
	 * For example, setVisLevel(WARNING_LEVEL) shows warnings and help but hides log and debug
	 * messages.
	 */
	public static final int LOG_LEVEL = 20;
	public static final int WARNING_LEVEL = 40;
	public static final int HELP_LEVEL = 60;
	public static final int ERROR_LEVEL = 80;

	private static MsgManager instance = null;

	/** by default every message but the debug ones is shown */
	private int visLevel = LOG_LEVEL;

	private MsgManager() {
	}

	/**
	 * @return the only instance
	 */
	public static MsgManager getHandle() {
		// The instance is created on the first call.
		if (instance == null) {
			instance = new MsgManager();
		}
		return instance;
	}

	/**
	 * @param level the lowest level of the messages that are shown
	 */
	public void setVisLevel(int level) {
		visLevel = level;
	}

	public void log(String msg, Object source) {
		if (visLevel <= LOG_LEVEL)
			System.out.println(msg);
	}

	public void warning(String msg, Object source) {
		if (visLevel <= WARNING_LEVEL)
			System.out.println("WARNING : " + msg);
	}

	public void debug(String msg, Object source) {
		if (visLevel <= DEBUG_LEVEL)
			System.out.println("DEBUG : " + msg);
	}

	public void help(String msg, Object source) {
		if (visLevel <= HELP_LEVEL)
			System.out.println(msg);
	}

	/**
	 * prints the error and ends the process with status 1
	 */
	public void error(String msg, Object source) {
		// Errors ignore the visibility level and end the JVM, so code after a call to error never
		// runs.
		System.err.println("ERROR : " + msg);
		System.exit(1);
	}
}
