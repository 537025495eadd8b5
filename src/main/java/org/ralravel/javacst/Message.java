package org.ralravel.javacst;

/**
 * Message on STclass events
 */
public class Message {

	/** log message */
	public static final int LOG_MESSAGE 	= 0;

	/** warning message */
	public static final int WARNING_MESSAGE = 1;
	
	/** debug message */
	public static final int DEBUG_MESSAGE 	= 2;

	/** help message */
	public static final int HELP_MESSAGE 	= 3;
	
	/** type of the message */
	private int type;

	/** content of the message */
	private String content;

	/** source of the message */
	private Object source;

	public int getType() {
		return type;
	}

	public String getStringType() {
		String ret = "";
		// Any type outside the four constants yields an empty string rather than failing.
		if (type == LOG_MESSAGE)
			ret = "LOG"; 
		else if (type == WARNING_MESSAGE)
			ret = "WARNING"; 
		else if (type == DEBUG_MESSAGE)
			ret = "DEBUG"; 
		else if (type == HELP_MESSAGE)
			ret = "HELP"; 
		return ret;
	}

	public String getMessage() {
		return content;
	}

	public String getSource() {
		String ret;
		// A source passed as a Class object is reported by its own name, so static callers can
		// pass X.class instead of an instance.
		if (source instanceof Class)
			ret = ((Class)source).getName();
		else
			ret = source.getClass().getName();
		return ret;
	}

	@Override
	public String toString() {

		// An unknown type leaves this null; callers printing the message would then get "null".
		String toReturn = null;
		switch (type) {
			case LOG_MESSAGE:
			case HELP_MESSAGE:
				toReturn = new String(content);
				break;
			case WARNING_MESSAGE:
				toReturn = new String("WARNING : "+content);
				break;
			case DEBUG_MESSAGE:
				toReturn = new String("DEBUG : "+content);
				break;
		}
		return toReturn; 
	}

	/**
	 * constructor
	 * 
	 * @param msgType
	 * @param msgText
	 * @param aSource  
	 */
	protected Message(int msgType, String msgText, Object aSource) {
		type = msgType;
		content = msgText;
		source = aSource;			
	}
}
