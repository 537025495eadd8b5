package org.ralravel.lib;

import java.io.File;
import java.util.StringTokenizer;

/**
 * This class represents a property of an application.
 * We mainly use this class to describe the properties of STclass (version) and/or the user's
 * directives (version as tools of ITP and run of test drivers).
 */

public class Property {
	/** 
	 * max number of column of the help message 
	 */
	private static final int WIDTH_HELP = 80;

	/**
	 * number of column of a tab (of the first line) in help message
	 */
	private static final int TAB_HELP = 27;

	/**
	 * number of column of a tab (in the showValue message)
	 */
	private static final int WIDTH_SHOW_VALUE = 30;

	/** 
	 * property name 
	 */
	private String name;
	
	/** 
	 * short name of the property. Used in command line or properties file (if it is already set)
	 */
	private String optName;	

	/** 
	 * type of the property. Authorized values are { bool, string, int, path, path:...:path }
	 */
	private PropertyType type;

	/** 
	 * set of authorized values and all the properties featured by this type 
	 */
	public static enum PropertyType {
		BOOL, INT, STRING, PATH, PATH__PATH;
		
		/**
		 * These strings are the type names used in the options table and in the help output;
		 * setType and authorizedType match against them exactly.
		 */
		@Override
		public String toString() {
			switch(this) {
			case BOOL:
				return "bool";
			case INT:
				return "int";
			case STRING:
				return "string";
			case PATH:
				return "path";
			case PATH__PATH:
				return "path:...:path";
			default:
				throw new AssertionError("Unknown property type: "+this);
			}
		}
	}
	
	/** 
	 * description of the property, use to display help message
	 */
	private String comment;

	/**
	 * default value to use if no other has been given (gives in default options table)
	 */
	private String defaultValue;

	/** 
	 * value of the property ( contains the real value of the system property if its value begins by "sys:")
	 */
	private String value;

	/**
	 * substitution of the value by another related value (contains "${.*}")
	 */
	private String substValue;

	/**
	 * list (use or select) to which the property is attached
	 */
	private String selectKey;

	public Property(String aName, String aOptName, String aType,
			String aDefaultValue, String aComment, String aSelectkey) throws IllegalArgumentException {
		name = aName;
		optName = aOptName;
		defaultValue = aDefaultValue;
		selectKey = aSelectkey;
		comment = aComment;
		type = null;
		// An unknown type string is an IllegalArgumentException.
		setType(aType);

		setDefaultValue(aDefaultValue);

		value = null;// the default value has to be used
		substValue = null;
	}

	/**
	 * @param aType
	 * @return true if the given type is an authorized type for properties
	 */
	boolean authorizedType(String aType) {
		boolean ret = false;
		for (PropertyType propType : PropertyType.values()) {
			if (propType.toString().equals(aType)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 
	 * @return a string version of the type of property
	 */
	public String getType() {
		return type.toString();
	}

	/**
	 * 
	 * @return the name of the property
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 
	 * @return the optName of the property
	 */
	public String getOptName() {
		return optName;
	}


	public String getSelectKey() {
		return selectKey;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * 
	 * @return the default value of the property
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * 
	 * @return true if the field value is already given for this property
	 */
	public boolean isDefined() {
		return value != null;
	}

	/**
	 * the substituted value is returned if there is one
	 * 
	 * @return the value of the property
	 */
	public String getValue() {
		// substValue takes priority over the set value and the default; setValue drops it.
		String theValue = value == null ? getDefaultValue() : value;
		if(substValue != null){
			theValue = substValue;
		}
		return theValue;
	}
	
	/**
	 * -- without any substitution
	 * 
	 * @return the raw value of the property
	 */
	public String getRawValue() {
		return value;
	}	

	/**
	 * 
	 * @return the help associated to the property 
	 */
	public String getHelp() {
		StringBuilder ret = new StringBuilder(3*WIDTH_HELP);
		ret.append("    -");
		if (optName != null && !optName.equals("")) {
			ret.append(optName);
		} else {
			ret.append(name);
		}
		if (!getType().equals("bool") && !getType().equals("")) {
			ret.append(" <" + type + ">");
		}
		// The name and type are padded to column 27. The comment is wrapped at 80 columns, and
		// each continuation line is indented by 27 spaces.
		while(ret.length()<TAB_HELP){
			ret.append(" ");
		}
		int col = TAB_HELP;
		if ( defaultValue != null && !defaultValue.equals("")){
			ret.append("[default: " + getDefaultValue() + "]\n");
			for (int i=0;i<TAB_HELP;i++){
				ret.append(" ");
			}
		}
		StringTokenizer tokens = new StringTokenizer(comment, " ");
		while (tokens.hasMoreTokens()) {
			String word = tokens.nextToken();
			if (col+word.length() > WIDTH_HELP) {
				ret.append("\n");
				for (int i=0;i<TAB_HELP;i++){
					ret.append(" ");
				}
				col = TAB_HELP;
			}
			ret.append(word + " ");
			col += word.length()+1;
		}
		return ret.toString();
	}

	/**
	 * 
	 * @return the message to show the properties
	 */
	public String showValue() {
		StringBuilder ret = new StringBuilder(WIDTH_HELP);
		if (optName != null && !optName.equals("")) {
			ret.append("-"+optName);
		} else {
			ret.append(name);
		}
		ret.append(" = ");
		ret.append(getValue());
		// The default is shown in brackets only when a value was explicitly set, so it can be
		// compared with the current value.
		if (isDefined()) {
			ret.append("   [" + getDefaultValue() + "]");
		}
		if (optName != null && !optName.equals("")) {
			ret.append("  -- " + name);
		}
		if (substValue != null) {
			String val = (value == null ? getDefaultValue() : value); 
			ret.append("\n\t  before substitution: " + val);
		}
		return ret.toString();
	}
	

	/**
	 * @return the info of the property to write them in a .cnf file
	 */
	public String getCnfFile() {
		StringBuilder ret = new StringBuilder(WIDTH_HELP);
		ret.append("#--- ");
		// Comment lines start at column 5 after "#--- " and at 6 after "#     ", and are wrapped
		// at 80. The final assignment line is commented out.
		int col = 5; // tab of 5 caracters for comment
		StringTokenizer tokens = new StringTokenizer(comment, " ");
		while (tokens.hasMoreTokens()) {
			String word = tokens.nextToken();
			if (col+word.length() > WIDTH_HELP) {
				ret.append("\n#     ");
				col = 6;
			}
			ret.append(word + " ");
			col += word.length()+1;
		}
		ret.append("\n# " + name + "=" + getDefaultValue());
		return ret.toString();
	}


	/**
	 * 
	 * @return an array containing the String version of the property authorized type
	 * 
	 */
	public static String[] propertyTypes() {
		 String[] ret = new String[PropertyType.values().length];
		 int i=0;
		for (PropertyType propType : PropertyType.values()) {
			 ret[i] = propType.toString();
			 i++;
		}
		return ret;
	}

	/**
	 * 
	 * @param aType a String value among the following : bool, string, int, path, path:...:path 
	 * to set the property's type
	 */
	private void setType(String aType) {
		for (PropertyType propType : PropertyType.values()) {
			if (propType.toString().equals(aType)) {
				type = propType;
				break;
			}
		}
		if (type == null)
			throw new IllegalArgumentException("Bad type in '" + name + "': " + aType);
	}
	
	/**
	 * Set the property's value to the verified form of the given one;
	 * throws if the given value is not allowed.
	 * 
	 * @param aValue given value to set the property's value to
	 */
	public void setValue(String aValue) throws IllegalArgumentException{
		// A value that is not allowed leaves the previous one in place.
		String verified = verifiedValue(aValue, false);
		if(verified == null){
			throw new IllegalArgumentException("Bad value");
		}		
		value = verified;
		substValue = null;
	}

	/**
	 * set the value of substitution to the given string.
	 * 
	 * @param aValue
	 */
	public void setSubstValue(String aValue) throws IllegalArgumentException{
		substValue = aValue;
		if(substValue == null) {
			throw new IllegalArgumentException("Bad value"+aValue);
		}
	}
	
	/**
	 * Set the property's default value to the given one (verified unless it
	 * begins by "sys:"); throws if the given value is not allowed.
	 * 
	 * @param aValue
	 */
	public void setDefaultValue(String aValue) throws IllegalArgumentException{
		// "sys:" defaults skip verification because they only name a system property; the real
		// value is checked when it is assigned with setValue.
		if (aValue.startsWith("sys:")) {
				defaultValue = aValue;
		} else {
			defaultValue = verifiedValue(aValue, false);
			if (defaultValue == null) {
				throw new IllegalArgumentException("Bad value in '" + name+
						"': " + aValue);
			}
		}		
	}


	/**
	 * @param aValue
	 *            : the value to check
	 * @param isFinal
	 *            : value final or temporary
	 * @return value to use (possibly modified or null ie invalide value)
	 */
	private String verifiedValue(String aValue, boolean isFinal) {
		String val = aValue;
		switch (type) {
		case BOOL:
			if (val == null || val.equals("") || val.equals("off")) {
				val = "off";
			} else {
				if (!val.equals("on"))
					val = null;
			}
			break;
		case INT:
			try {
				new Integer(val);
			} catch (final NumberFormatException e) {
				val = null;
			}
			break;
		case STRING:
			// isFinal is always false in the calls shown, so an empty STRING value is accepted.
			if (isFinal && val.equals("")) {
				val = null;
			}
			break;
		// The separators are rewritten to the platform's own. On ';' platforms, a drive letter
		// that starts a path keeps its ':', so "C:\a:D:\b" becomes "C:\a;D:\b".
		case PATH__PATH:
			if (File.pathSeparatorChar == ':') {
				if (val.indexOf(";") != -1) {
					val = val.replace(';', ':');
				}
			}
			if (File.pathSeparatorChar == ';') {
				if (val.indexOf(":") != -1) {
					val = val.replace(':', ';');
					// keep drive letters such as "C:"
					val = val.replaceAll("(^|;)([A-Z]);(?=[\\\\/])", "$1$2:");
				}
			}
			// falls through: each path is normalized as a path
		case PATH:
			File tmpFile = new File(val);
			val = tmpFile.getPath();
			break;
		default:
			break;
		}
		return val;
	}	
}
